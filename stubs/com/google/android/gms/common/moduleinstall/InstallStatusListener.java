// Stand-in for Google Play services, which is not on this host: told of each step of a module
// install.
package com.google.android.gms.common.moduleinstall;

public interface InstallStatusListener {
    void onInstallStatusUpdated(ModuleInstallStatusUpdate update);
}
