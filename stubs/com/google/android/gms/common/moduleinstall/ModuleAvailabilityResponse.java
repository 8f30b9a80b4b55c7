// Stand-in for Google Play services, which is not on this host: whether the asked modules are on
// the device.
package com.google.android.gms.common.moduleinstall;

public class ModuleAvailabilityResponse {
    private final boolean modulesAvailable;

    ModuleAvailabilityResponse(boolean modulesAvailable) {
        this.modulesAvailable = modulesAvailable;
    }

    public boolean areModulesAvailable() {
        return modulesAvailable;
    }
}
