// Stand-in for Google Play services, which is not on this host: the state of a module install.
package com.google.android.gms.common.moduleinstall;

public class ModuleInstallStatusUpdate {
    /**
     * Only four states; Play services also reports unknown, pending, installing and paused
     * installs, which this stub never produces.
     */
    public interface InstallState {
        int STATE_DOWNLOADING = 1;
        int STATE_COMPLETED = 2;
        int STATE_CANCELED = 3;
        int STATE_FAILED = 4;
    }

    public static class ProgressInfo {
        private final long bytesDownloaded;
        private final long totalBytesToDownload;

        ProgressInfo(long bytesDownloaded, long totalBytesToDownload) {
            this.bytesDownloaded = bytesDownloaded;
            this.totalBytesToDownload = totalBytesToDownload;
        }

        public long getBytesDownloaded() {
            return bytesDownloaded;
        }

        public long getTotalBytesToDownload() {
            return totalBytesToDownload;
        }
    }

    private final int installState;
    private final ProgressInfo progressInfo;

    ModuleInstallStatusUpdate(int installState, ProgressInfo progressInfo) {
        this.installState = installState;
        this.progressInfo = progressInfo;
    }

    public int getInstallState() {
        return installState;
    }

    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }
}
