/*
 * Runs one of three jobs picked by kind: kinds 0 and 1 pass the two stored objects on to other
 * routines, and any other kind runs a long startup sequence. That sequence opens an SQLite file
 * and backs a cookie store and a storage object with it, falling back to c2_2 and K7_2 when no
 * database is available. It then builds a client and publishes results through static fields on
 * G6_2, T2_2, M2_2, Lb.b_2 and R3_2. Next it builds a one-time TLS trust setup from two bundled
 * certificates plus the device CA store and collects device data. Only at the end does it release
 * the runnables queued in R3_2.f.
 */
package app.callbacks4;

import B4.p_2;

import Cg.w_2;

import E9.d_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.inmobi.media.Qm;

import i2.c_2;
import i2.u_2;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import ads.ui.G6_2;
import ads.ui.H2_2;
import ads.ui.K7_2;
import ads.ui.L5_2;
import ads.ui.M2_2;
import ads.ui.N1_2;
import ads.ui.R3_2;
import ads.ui.T2_2;
import ads.ui.b2_2;
import ads.ui.b5_2;
import ads.ui.b6_2;
import ads.ui.c2_2;
import ads.ui.o7_2;
import ads.ui.q_2;
import ads.ui.r5_2;
import ads.ui.s2_2;
import ads.ui.s3_2;
import ads.ui.w0_2;
import ads.ui.w2_2;

/**
 * first and second are cast inside run to types chosen by kind, so a pair that does not match its
 * kind fails with ClassCastException only when the task runs, not when it is built.
 */
public final class AppInitTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public AppInitTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Read only by the pending-task loop near the end, which walks R3_2.f from the first
        // entry.
        int index = 0;
        switch (this.kind) {
            case 0:
                Qm.a((Qm) this.first, (HashMap) this.second);
                return;
            // Kind 1: getClass only makes a null first throw NullPointerException before u_2.a
            // runs on second; its result is discarded.
            case 1:
                ((c_2.g_2) this.first).getClass();
                ((u_2) this.second).a();
                return;
            default:
                // Every kind other than 0 and 1 lands here: first must be a w2_2 whose field a
                // supplies the Context for the database, while second is a separate Context used
                // for certificate resources and device data.
                w2_2 holder = (w2_2) this.first;
                Context context = (Context) this.second;
                Context context2 = holder.a;
                // Stays null unless every certificate step below succeeds; even a null is
                // published to Lb.b_2.a.
                Dc.a_2 certData = null;
                H2_2 databaseHolder;
                try {
                    SQLiteDatabase openOrCreateDatabase = context2.openOrCreateDatabase("com_my_target_sdk.db", 0, null);
                    SQLiteDatabase database = openOrCreateDatabase;
                    // A null database leaves a p_2 holder in place of s3_2, and the later a()
                    // calls on the holder decide whether cookies and storage get a database.
                    if (openOrCreateDatabase == null) {
                        d_2.h(null, "MyTargetDatabase error: can't open database");
                        databaseHolder = new p_2();
                    } else {
                        // SQLite reports version 0 for a newly created file, so a first launch
                        // also takes this branch, as does any version other than exactly 1: the
                        // handle is closed before the file is deleted, and s3_2.b supplies the
                        // handle that s3_2 then wraps.
                        if (openOrCreateDatabase.getVersion() != 1) {
                            openOrCreateDatabase.close();
                            context2.deleteDatabase("com_my_target_sdk.db");
                            database = s3_2.b(context2);
                        }
                        databaseHolder = new s3_2(database);
                    }
                } catch (Throwable th) {
                    d_2.f(null, "MyTargetDatabase error: exception occurred while initialization database, " + th);
                    databaseHolder = new p_2();
                }
                // Cookies use a database-backed s2_2 only when the holder returns a database and
                // the constructor does not throw; otherwise a c2_2 store is used.
                SQLiteDatabase cookieDatabase = databaseHolder.a();
                CookieStore fromDatabase;
                if (cookieDatabase != null) {
                    try {
                        fromDatabase = new s2_2(cookieDatabase);
                    } catch (Throwable th) {
                        d_2.f(null, "CookieStore error: " + th);
                        fromDatabase = null;
                    }
                } else {
                    fromDatabase = null;
                }
                CookieStore cookieStore = fromDatabase == null ? new c2_2() : fromDatabase;
                // A null policy makes CookieManager fall back to its default of accepting cookies
                // only from the original server.
                CookieManager cookieManager = new CookieManager(cookieStore, null);
                N1_2 cookieHandler = new N1_2(cookieManager);
                // The holder's a() is called a second time for storage; this try catches only
                // Exception, so an Error from the q_2 constructor escapes run, unlike the cookie
                // case.
                SQLiteDatabase storageDatabase = databaseHolder.a();
                o7_2 fromDatabase2;
                if (storageDatabase != null) {
                    try {
                        fromDatabase2 = new q_2(storageDatabase);
                    } catch (Exception e) {
                        fromDatabase2 = null;
                    }
                } else {
                    fromDatabase2 = null;
                }
                o7_2 storage = fromDatabase2 == null ? new K7_2() : fromDatabase2;
                r5_2 settings = new r5_2();
                ThreadPoolExecutor executor = R3_2.e;
                // The client gets the shared executor R3_2.e, the storage, new settings, the
                // cookie handler and the holder; a w_2 task with code 3 is then queued on the
                // client's own executor field a.
                lb.j0_2 client = new lb.j0_2(executor, storage, settings, cookieHandler, holder);
                client.a.execute(new w_2(client, 3));
                // Locking on the G6_2 class lets only the first run create the G6_2.a wrapper;
                // later runs build a new client but keep the old wrapper, while the T2_2 fields
                // below are overwritten every time.
                synchronized (G6_2.class) {
                    if (G6_2.a == null) {
                        G6_2.a = new G6_2.a_2(client);
                    }
                }
                T2_2.g = holder;
                T2_2.h = cookieHandler;
                // M2_2.a is a bit set: value 2 follows the b2_2.a_2.a flag and value 1 marks a
                // detected player runtime; both are OR'ed in and never cleared here, e.g. starting
                // from 0 with both present gives 3.
                if (b2_2.a_2.a) {
                    M2_2.a |= 2;
                }
                try {
                    // The class lookup is tried first; the native library is loaded only if that
                    // throws, and if both fail bit 1 is not added and nothing is logged.
                    Class.forName("com.unity3d.player.UnityPlayerActivity");
                    M2_2.a |= 1;
                } catch (Throwable th2) {
                    try {
                        Runtime.getRuntime().loadLibrary("unity");
                        M2_2.a |= 1;
                    } catch (Throwable th3) {
                        // Unity is not present
                    }
                }
                // Lb.b_2.b is set at the end of this block whatever the outcome, so after one
                // attempt later runs skip certificate setup even when certData came out null.
                if (!Lb.b_2.b) {
                    ArrayList<Integer> digitalGovCertResIds = new ArrayList<>();
                    digitalGovCertResIds.add(Integer.valueOf(2131886085));
                    digitalGovCertResIds.add(Integer.valueOf(2131886086));
                    CertificateFactory certificateFactory = null;
                    try {
                        certificateFactory = CertificateFactory.getInstance("X.509");
                    } catch (CertificateException e) {
                        Log.e("CertManager", "", e);
                    }
                    // Each failure along the chain of factory, key store, trust factory, trust
                    // manager and SSL context is logged and stops the chain, leaving certData
                    // null.
                    if (certificateFactory == null) {
                        Log.e("CertManager", "Error make certData – certificateFactory is null");
                    } else {
                        KeyStore keyStore = null;
                        try {
                            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                            // Loading with a null stream and password creates an empty store; a
                            // key store must be loaded before entries can be added to it.
                            keyStore.load(null, null);
                        } catch (Throwable e) {
                            Log.e("CertManager", "", e);
                            keyStore = null;
                        }
                        if (keyStore == null) {
                            Log.e("CertManager", "Error make certData – keyStore is null");
                        } else {
                            // For each id the text is read through certificateSource; empty text,
                            // a read error or a parse error logs and skips that id, so one bad
                            // resource still lets the other be added.
                            Dc.b_2 certificateSource = new Dc.b_2(context, certificateFactory);
                            for (int intValue : digitalGovCertResIds) {
                                Certificate certificate = null;
                                ByteArrayInputStream byteArrayInputStream;
                                try {
                                    String rawFileTextById = certificateSource.b(intValue);
                                    byteArrayInputStream = TextUtils.isEmpty(rawFileTextById) ? null : Dc.b_2.a(rawFileTextById);
                                } catch (Exception e) {
                                    Log.e("CertLoader", "unexpected error, certResId=" + intValue, e);
                                    byteArrayInputStream = null;
                                }
                                try {
                                    if (byteArrayInputStream != null) {
                                        certificate = certificateSource.b.generateCertificate(byteArrayInputStream);
                                    }
                                } catch (CertificateException e) {
                                    Log.e("CertLoader", "", e);
                                }
                                if (certificate != null) {
                                    try {
                                        // The alias is the prefix plus root_ca for 2131886085,
                                        // sub_ca for 2131886086, or resid_ followed by the id for
                                        // any other id n, giving resid_n.
                                        keyStore.setCertificateEntry("russian_trusted_" + (intValue == 2131886085 ? "root_ca" : intValue == 2131886086 ? "sub_ca" : "resid_" + intValue), certificate);
                                    } catch (KeyStoreException e) {
                                        Log.e("CertManager", "", e);
                                    }
                                }
                            }
                            // Device CA certificates go into the same store, so the trust managers
                            // built from it accept both the bundled and the system-installed
                            // roots.
                            ArrayList<X509Certificate> arrayList = new ArrayList<>();
                            try {
                                // AndroidCAStore is the platform store of installed CA
                                // certificates; an error on one alias skips only that entry, while
                                // a failure to open the store leaves the list empty and trust
                                // rests on the bundled certificates alone.
                                KeyStore keyStore2 = KeyStore.getInstance("AndroidCAStore");
                                if (keyStore2 != null) {
                                    keyStore2.load(null, null);
                                    Enumeration<String> aliases = keyStore2.aliases();
                                    while (aliases.hasMoreElements()) {
                                        try {
                                            X509Certificate x509Certificate = (X509Certificate) keyStore2.getCertificate(aliases.nextElement());
                                            if (x509Certificate != null) {
                                                arrayList.add(x509Certificate);
                                            }
                                        } catch (Throwable e) {
                                            Log.e("CertLoader", "", e);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                Log.e("CertLoader", "", e);
                            }
                            for (X509Certificate cert : arrayList) {
                                try {
                                    // Aliases are issuer distinguished names, so certificates
                                    // sharing an issuer overwrite one another and only the last
                                    // one added stays in the store.
                                    keyStore.setCertificateEntry(cert.getIssuerDN().getName(), cert);
                                } catch (KeyStoreException e) {
                                    Log.e("CertManager", "", e);
                                }
                            }
                            String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                            TrustManagerFactory trustManagerFactory = null;
                            try {
                                trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
                                trustManagerFactory.init(keyStore);
                            } catch (Throwable e) {
                                Log.e("CertManager", "", e);
                                trustManagerFactory = null;
                            }
                            if (trustManagerFactory == null) {
                                Log.e("CertManager", "Error make certData – trustManagerFactory is null");
                            } else {
                                // The scan stops at the first X509TrustManager and serves only as
                                // a presence check, because the SSL context below takes the
                                // factory's whole trust manager array.
                                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                                int length2 = trustManagers.length;
                                X509TrustManager x509TrustManager = null;
                                int position = 0;
                                while (true) {
                                    if (position >= length2) {
                                        break;
                                    }
                                    TrustManager trustManager = trustManagers[position];
                                    if (trustManager instanceof X509TrustManager) {
                                        x509TrustManager = (X509TrustManager) trustManager;
                                        break;
                                    }
                                    position++;
                                }
                                if (x509TrustManager == null) {
                                    Log.e("CertManager", "Error make certData – x509TrustManager is null");
                                } else {
                                    SSLContext sSLContext = null;
                                    try {
                                        // Key managers are null, so no client certificate is
                                        // offered, and a new SecureRandom seeds the context.
                                        sSLContext = SSLContext.getInstance("SSL");
                                        sSLContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
                                    } catch (Throwable e) {
                                        Log.e("CertManager", "", e);
                                        sSLContext = null;
                                    }
                                    if (sSLContext == null) {
                                        Log.e("CertManager", "Error make certData – sslContext is null");
                                    } else {
                                        certData = new Dc.a_2(0, sSLContext, trustManagerFactory);
                                    }
                                }
                            }
                        }
                    }
                    Lb.b_2.a = certData;
                    if (certData == null) {
                        d_2.h(null, "DigitalGovCertsUtils: can't init digital gov certs – certData is null");
                    }
                    Lb.b_2.b = true;
                }
                w0_2.a(holder);
                L5_2 fingerprintProvider = L5_2.l;
                AtomicBoolean atomicBoolean = nb.c_2.a;
                fingerprintProvider.getClass();
                // When R3_2.b() reports true the four collectors are skipped and only an error is
                // logged, so device data is gathered only when this runs on a thread that check
                // does not flag.
                if (R3_2.b()) {
                    d_2.f(null, "FingerprintDataProvider: You must not call collectData method from main thread");
                } else {
                    fingerprintProvider.a.y(context);
                    fingerprintProvider.b.z(context);
                    fingerprintProvider.d.y(context);
                    fingerprintProvider.f.y(context);
                }
                b5_2.a(context);
                // Queued runnables are submitted to R3_2.c in list order, then the list is cleared
                // and R3_2.j is set, all under the list's monitor, so other code locking the same
                // list never sees a half-flushed queue.
                ArrayList pending = R3_2.f;
                synchronized (pending) {
                    int size = pending.size();
                    // The size is read once, so the loop covers exactly the entries present when
                    // the lock was taken.
                    while (index < size) {
                        Runnable runnable = (Runnable) pending.get(index);
                        index++;
                        R3_2.c.execute(runnable);
                    }
                    R3_2.f.clear();
                    R3_2.j.set(true);
                }
                // When the provider's client info is null, four "undefined" strings go to Lb.b_2.d
                // in place of its fields a to d.
                b6_2 clientInfo = L5_2.l.b.c;
                if (clientInfo == null) {
                    Lb.b_2.d("undefined", "undefined", "undefined", "undefined");
                } else {
                    Lb.b_2.d(clientInfo.a, clientInfo.b, clientInfo.c, clientInfo.d);
                }
                return;
        }
    }
}
