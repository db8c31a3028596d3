// Stand-in for Crashlytics com.crashlytics.android.Crashlytics: the kit given to Fabric.with; its core
// prints logged exceptions locally; nothing is sent. Before Fabric has a kit, getInstance() gives a kit
// with a default core, so early reports are still printed.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static Crashlytics fallback;

    public final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static synchronized Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            return kit;
        }
        if (fallback == null) {
            fallback = new Crashlytics();
        }
        return fallback;
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore());
        }
    }
}
