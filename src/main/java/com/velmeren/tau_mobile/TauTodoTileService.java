package com.velmeren.tau_mobile;

public final class TauTodoTileService extends TauBaseActionTileService {

    public TauTodoTileService() {
        super(2302, "tau://action/todo/new");
    }
}
