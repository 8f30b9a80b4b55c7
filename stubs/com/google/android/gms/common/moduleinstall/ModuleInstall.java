// Stand-in for Google Play services, which is not on this host: the entry to its module installer.
package com.google.android.gms.common.moduleinstall;

import android.content.Context;

public final class ModuleInstall {
    private ModuleInstall() {}

    public static ModuleInstallClient getClient(Context context) {
        return new ModuleInstallClient();
    }
}
