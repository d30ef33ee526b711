/*
 * Holds static helpers for reading JSON fields, mapping size specs, recording a launch event and
 * setting an SSL socket factory on connections. Subclasses fill in the abstract font-source
 * methods isEnabled, isReady, setup and getFontDirectories. The static sslContextHolder is shared
 * by every connection passed to applySslSocketFactory and does nothing until it is set.
 */
package app.base;

import ai.document.actions.SwitchRunnableAlt;

import android.os.SystemClock;
import android.text.TextUtils;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import ads.ui.AdSizeHint;
import ads.ui.AutoSizeSpec;
import ads.ui.EventInfo;
import ads.ui.EventState;
import ads.ui.EventStore;
import ads.ui.FixedSizeSpec;
import ads.ui.FullSizeSpec;
import ads.ui.SizeResult;
import ads.ui.SizeSpec;
import ads.ui.TargetConfig;

import app.join.ExtractorFactory;

import certs.SslContextHolder;

import org.json.JSONObject;

import models.SyncState;

public abstract class MediaBase {
    public static boolean certificatesLoaded;
    public static SslContextHolder sslContextHolder;

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so either case returns
     * null rather than a string.
     */
    public static String optStringOrNull(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * A fixed spec keeps its own type and dimensions. Auto maps to type 1 and full maps to type
     * -1, both with 1.0 for each dimension. Any other spec, including null, returns null.
     */
    public static SizeResult toTransform(SizeSpec sizeSpec) {
        if (sizeSpec instanceof FixedSizeSpec) {
            FixedSizeSpec fixedSizeSpec = (FixedSizeSpec) sizeSpec;
            return new SizeResult(fixedSizeSpec.type, fixedSizeSpec.size.getWidth(), fixedSizeSpec.size.getHeight());
        }
        if (sizeSpec instanceof AutoSizeSpec) {
            new AdSizeHint();
            return new SizeResult(1, 1.0f, 1.0f);
        }
        if (sizeSpec instanceof FullSizeSpec) {
            new AdSizeHint();
            return new SizeResult(-1, 1.0f, 1.0f);
        }
        return null;
    }

    public abstract boolean isEnabled();

    public abstract boolean isReady();

    /**
     * Returns a state only when url is non-empty and both width and height are positive; for
     * example width 320 with height 0 returns null.
     */
    public static SyncState parseAdSize(JSONObject json) {
        String optString = json.optString("url");
        if (!TextUtils.isEmpty(optString)) {
            int optInt = json.optInt("width");
            if (optInt > 0) {
                int optInt2 = json.optInt("height");
                if (optInt2 > 0) {
                    return SyncState.create(optInt, optInt2, optString);
                }
            }
        }
        return null;
    }

    public static void recordLaunch(String str, String str2, String str3, String str4) {
        EventInfo eventInfo = new EventInfo(str, str2, str3, str4);
        TargetConfig targetConfig = TargetConfig.INSTANCE;
        boolean z = false;
        // Packages that start with the demo prefix or appear in targetList set the shared flag.
        // The event and both clock readings are stored before the model runnable is queued.
        if (!TextUtils.isEmpty(eventInfo.packageName) && eventInfo.packageName.startsWith("com.my.targetdemo5.")) {
            z = true;
        }
        TargetConfig.targetFlag = z || TargetConfig.targetList.contains(eventInfo.packageName);
        EventState eventState = EventStore.INSTANCE;
        eventState.event = eventInfo;
        eventState.timestamp = System.currentTimeMillis();
        eventState.elapsedTime = SystemClock.elapsedRealtime();
        SwitchRunnableAlt switchRunnableAlt = eventState.model;
        eventState.executor.execute(switchRunnableAlt);
    }

    public abstract void setup();

    public abstract String[] getFontDirectories();

    public static void applySslSocketFactory(HttpURLConnection connection) {
        SslContextHolder holder = sslContextHolder;
        // Only HTTPS connections get the factory, and only once a holder is set. A failure is
        // logged instead of thrown, leaving the connection unchanged.
        if (holder != null && (connection instanceof HttpsURLConnection)) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(((SSLContext) holder.sslContext).getSocketFactory());
            } catch (Throwable th) {
                ExtractorFactory.logError(th, new StringBuilder("DigitalGovCertsUtils: can't setSSLSocketFactory to httpsURLConnection"), null);
            }
        }
    }
}
