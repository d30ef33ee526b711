// Stand-in for Google Play services' com.google.android.gms.common.moduleinstall.ModuleInstallClient.
package com.google.android.gms.common.moduleinstall;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

public interface ModuleInstallClient {
    /**
     * Only the availability check exists; Play services' client also installs and releases
     * modules.
     */
    Task<ModuleAvailabilityResponse> areModulesAvailable(OptionalModuleApi... apis);
}
