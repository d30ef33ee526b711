/*
 * Receives a GoogleApiClient connection failure and passes its ConnectionResult unchanged to
 * mc_2.a; the handler keeps no state of its own.
 */
package app.callbacks4;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.media.mc_2;

public final class ConnectionFailureHandler implements GoogleApiClient.OnConnectionFailedListener {
    @Override // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        mc_2.a(connectionResult);
    }
}
