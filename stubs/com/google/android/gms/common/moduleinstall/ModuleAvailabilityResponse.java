// Stand-in for Google Play services' com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse.
package com.google.android.gms.common.moduleinstall;

public class ModuleAvailabilityResponse {
    private final boolean available;
    private final int availabilityStatus;

    public ModuleAvailabilityResponse(boolean available, int availabilityStatus) {
        this.available = available;
        this.availabilityStatus = availabilityStatus;
    }

    public boolean areModulesAvailable() { return available; }

    public int getAvailabilityStatus() { return availabilityStatus; }
}
