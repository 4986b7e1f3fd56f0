/*
 * Tile that opens the voice action link through the base tile service.
 */
package com.velmeren.tau_mobile;

public final class TauVoiceTileService extends TauBaseActionTileService {

    public TauVoiceTileService() {
        super(2301, "tau://action/voice");
    }
}
