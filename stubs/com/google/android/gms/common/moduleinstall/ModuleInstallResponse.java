// Stand-in for Google Play services, which is not on this host: the outcome of a module install.
package com.google.android.gms.common.moduleinstall;

public class ModuleInstallResponse {
    private final boolean modulesAlreadyInstalled;

    ModuleInstallResponse(boolean modulesAlreadyInstalled) {
        this.modulesAlreadyInstalled = modulesAlreadyInstalled;
    }

    public boolean areModulesAlreadyInstalled() {
        return modulesAlreadyInstalled;
    }
}
