// Stand-in for the system UI's quick-settings panel (a device part): binds a TileService as the
// panel does, handing it an IQSService whose startActivity sends the tile's PendingIntent.
package com.velmeren.tau_mobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.TileService;
import java.lang.reflect.Proxy;
import org.robolectric.Robolectric;

public final class QuickSettingsHost {
    public static <T extends TileService> T bind(Class<T> tileClass) {
        Binder binder = new Binder();
        IInterface service = (IInterface) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return binder;
                    if (method.getName().equals("startActivity")) ((PendingIntent) args[1]).send();
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        binder.attachInterface(service, IQSService.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("service", binder);
        extras.putBinder("token", new Binder());
        return Robolectric.buildService(tileClass, new Intent().putExtras(extras)).create().bind().get();
    }
}
