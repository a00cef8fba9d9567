package com.telvelix.vvm;

import android.content.pm.ProviderInfo;

/**
 * The vvm app's Application (vvm.FpopApp) as the platform starts it: the platform creates the
 * manifest's content providers, VVMInitProvider among them, before Application.onCreate, and
 * FpopApp.onCreate reads the context that provider keeps. Robolectric creates no providers on its
 * own, so this does that one step first, the way the platform's installProvider does.
 */
public class VvmTestApp extends FpopApp {
    @Override
    public void onCreate() {
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".vvminitprovider";
        new VVMInitProvider().attachInfo(this, info);
        super.onCreate();
    }
}
