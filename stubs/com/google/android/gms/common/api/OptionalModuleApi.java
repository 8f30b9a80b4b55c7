// Stand-in for Google Play services, which is not on this host: an API whose module Play services
// installs on demand.
package com.google.android.gms.common.api;

public interface OptionalModuleApi {
}
