package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the uni-app runtime's module base class (the host that loads this plug-in, not
 * served here). The host creates the module and gives it {@link #mUniSDKInstance}.
 */
public abstract class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /** What the host hands a module: the context the page runs in. */
    public static class UniSDKInstance {
        private final Context context;

        public UniSDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
