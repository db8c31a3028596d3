// Stand-in for Crashlytics com.crashlytics.android.core.CrashlyticsCore: logException prints the stack trace
// locally (unless the core was built disabled); nothing is sent.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {
    private final boolean disabled;

    public CrashlyticsCore() {
        this(false);
    }

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void logException(Throwable throwable) {
        if (!disabled && throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
