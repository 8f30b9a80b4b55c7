/*
 * Listens for module install updates, computing download percentage when progress is reported, and
 * checks whether the reported state is completed, failed or canceled.
 */
package com.lanvadex.utils;

import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;

final class ModuleInstallProgressListener implements InstallStatusListener {


    @Override
    public void onInstallStatusUpdated (ModuleInstallStatusUpdate update){
        ModuleInstallStatusUpdate.ProgressInfo progressInfo = update.getProgressInfo ();
        if(progressInfo != null){
            // Multiplying before dividing keeps integer precision: 250 of 1000 bytes gives 25000 /
            // 1000 = 25. A total of 0 throws ArithmeticException.
            long progress = 100 * progressInfo.getBytesDownloaded () / progressInfo.getTotalBytesToDownload ();
        }

        isTerminateState (update.getInstallState ());
    }

    public boolean isTerminateState(int state){
        return state ==ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED||
                state ==ModuleInstallStatusUpdate.InstallState.STATE_FAILED||
                state ==ModuleInstallStatusUpdate.InstallState.STATE_CANCELED;
    }
}
