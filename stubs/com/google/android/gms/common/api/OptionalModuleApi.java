// Stand-in for Google Play services' com.google.android.gms.common.api.OptionalModuleApi (not served).
package com.google.android.gms.common.api;

public interface OptionalModuleApi {}
