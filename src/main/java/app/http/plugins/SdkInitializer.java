/*
 * Returns a value chosen by the case number on each invoke(). Case 0 passes the SaveBody plugin
 * name to Re.d_2.b, and cases 1 to 3 return static SDK calls, with any number above 2 taking the
 * last.
 */
package app.http.plugins;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.media.G0_2;
import com.moloco.sdk.publisher.Moloco;

public final class SdkInitializer implements Fd.a_2 {
    public final int index;

    public SdkInitializer(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return Re.d_2.b("io.ktor.client.plugins.SaveBody");
            case 1:
                return Moloco.c();
            case 2:
                return InMobiBanner.e();
            default:
                return G0_2.b();
        }
    }
}
