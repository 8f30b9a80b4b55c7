// Stand-in for Google Play services, which is not on this host: a request to install modules.
package com.google.android.gms.common.moduleinstall;

import com.google.android.gms.common.api.OptionalModuleApi;

public class ModuleInstallRequest {
    final InstallStatusListener listener;

    private ModuleInstallRequest(InstallStatusListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private InstallStatusListener listener;

        /**
         * The api is dropped here, while Play services installs the module of each added API.
         */
        public Builder addApi(OptionalModuleApi api) {
            return this;
        }

        public Builder setListener(InstallStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public ModuleInstallRequest build() {
            return new ModuleInstallRequest(listener);
        }
    }
}
