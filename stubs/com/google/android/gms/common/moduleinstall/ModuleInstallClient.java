// Stand-in for Google Play services, which is not on this host: its module installer. The code
// scanner module is on the device unless the system property lanvadex.scannerModule is "absent";
// installing it reports its download to the request's listener and then marks it installed.
package com.google.android.gms.common.moduleinstall;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

public class ModuleInstallClient {
    private static final String MODULE_SETTING = "lanvadex.scannerModule";
    private static final long MODULE_BYTES = 2_000_000;

    private final Set<InstallStatusListener> listeners = new HashSet<>();

    private static boolean installed() {
        return !"absent".equals(System.getProperty(MODULE_SETTING));
    }

    /**
     * The apis are ignored here, unlike Play services, which answers for the modules of the given
     * APIs.
     */
    public Task<ModuleAvailabilityResponse> areModulesAvailable(OptionalModuleApi... apis) {
        return Tasks.forResult(new ModuleAvailabilityResponse(installed()));
    }

    public Task<ModuleInstallResponse> installModules(ModuleInstallRequest request) {
        boolean alreadyInstalled = installed();
        if (!alreadyInstalled) {
            if (request.listener != null) {
                listeners.add(request.listener);
            }
            // Progress is reported before the task returns, at 0, 500000, up to 2000000 bytes;
            // Play services installs in the background.
            for (long downloaded = 0; downloaded <= MODULE_BYTES; downloaded += MODULE_BYTES / 4) {
                report(new ModuleInstallStatusUpdate(ModuleInstallStatusUpdate.InstallState.STATE_DOWNLOADING,
                        new ModuleInstallStatusUpdate.ProgressInfo(downloaded, MODULE_BYTES)));
            }
            System.setProperty(MODULE_SETTING, "installed");
            report(new ModuleInstallStatusUpdate(ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED, null));
        }
        return Tasks.forResult(new ModuleInstallResponse(alreadyInstalled));
    }

    private void report(ModuleInstallStatusUpdate update) {
        for (InstallStatusListener listener : new HashSet<>(listeners)) {
            listener.onInstallStatusUpdated(update);
        }
    }

    public Task<Boolean> unregisterListener(InstallStatusListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }
}
