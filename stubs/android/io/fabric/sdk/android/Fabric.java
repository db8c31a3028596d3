// Stand-in for Fabric io.fabric.sdk.android.Fabric: keeps the kits it is started with, one per class
// (the first one given wins); nothing is sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class Fabric {
    private static final Map<Class<? extends Kit>, Kit> kits = new HashMap<Class<? extends Kit>, Kit>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... given) {
        for (Kit kit : given) {
            if (!kits.containsKey(kit.getClass())) {
                kits.put(kit.getClass(), kit);
            }
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
