/*
 * Runs one of several unrelated jobs, chosen by kind, on whatever thread executes it. The payload
 * is cast to the type that kind expects. Kind 0 runs a PendingWork. Kind 1 counts down pending
 * flushes on a CodecCallback. Kind 2 invalidates a menu. Kind 3 hands the payload to ub_2.a. Kind
 * 4 syncs app locales with the platform and then sets LocaleDelegate.localesSynced. Every other
 * kind parses a JSON view-settings message. A payload whose type does not match its kind fails
 * with a ClassCastException when run.
 */
package app.format;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.inmobi.media.ub_2;

import java.lang.ref.WeakReference;

import ads.ui.BridgeParser;
import app.codec.CodecCallback;
import app.collection.IndexIterator;
import app.locale.LocaleDelegate;
import app.locale.LocaleStorage;
import app.localecompat.LocaleSet;
import app.localecompat.PlatformLocales;
import app.localecompat.SdkCheck;
import app.log.Logger;
import app.report.ErrorLog;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    
    /**
     * Selects the branch of run. Values 0 to 4 have their own case, and any other value treats
     * payload as a String message.
     */
    public final int kind;
    public final Object payload;

    public BackgroundTask(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The parser argument is not kept; kind 5 sends the message to the default branch for JSON
     * parsing.
     */
    public BackgroundTask(BridgeParser parser, String message) {
        kind = 5;
        payload = message;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ((PendingWork)payload).execute();
                return;

            case 1:
                CodecCallback f = (CodecCallback)payload;
                Object lock = f.lock;
                // The counter check and update happen under f.lock, and once shutDown is set a
                // queued task changes nothing.
                synchronized(lock) {
                    if (!f.shutDown) {
                        f.pendingFlushCount -= 1L;
                        // Example: with pendingFlushCount at 2, the first task leaves 1 and does
                        // nothing, and the second reaches 0 and calls flushInternal. A count
                        // pushed below 0 stores an IllegalStateException in pendingException
                        // instead of flushing.
                        if (f.pendingFlushCount <= 0L) {
                            if (f.pendingFlushCount < 0L) {
                                IllegalStateException l = new IllegalStateException();
                                Object innerLock = f.lock;
                                // Java monitors are reentrant, so taking f.lock again while
                                // already holding it does not block.
                                synchronized(innerLock) {
                                    f.pendingException = l;
                                }
                            } else {
                                f.flushInternal();
                            }
                        }
                    }
                }

                return;

            case 2:
                ((androidx.activity.h_2)payload).invalidateMenu();
                return;

            case 3:
                ub_2.a((ub_2)payload);
                return;

            case 4:
                // Below API 33 none of the sync work runs, and only localesSynced is set.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = (Context)payload;
                    ComponentName holderService = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // A state of 1 means enabled. Sync runs only while the holder service is not
                    // enabled, and enabling it at the end makes later runs skip this block.
                    if (context.getPackageManager().getComponentEnabledSetting(holderService) != 1) {
                        LocaleSet appLocales;
                        if (SdkCheck.isAtLeast33()) {
                            // Only the first delegate that still has a context is asked for the locale service.
                            Object localeManager = null;
                            // The delegates are held through weak references, so cleared entries
                            // and delegates without a context are skipped.
                            IndexIterator iterator = LocaleDelegate.activeDelegates.new ElementIterator();
                            while (iterator.hasNext()) {
                                LocaleDelegate delegate = (LocaleDelegate) ((WeakReference) iterator.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = delegate.getContext();
                                if (delegateContext == null) {
                                    continue;
                                }
                                localeManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            // With no live delegate context to ask, the app locales count as
                            // empty.
                            if (localeManager != null) {
                                LocaleList locales = LocaleDelegate.LocaleManagerAccess.getLocales(localeManager);
                                appLocales = new LocaleSet(new PlatformLocales(locales));
                            } else {
                                appLocales = LocaleSet.EMPTY;
                            }
                        } else {
                            // This fallback uses the locales requested through the delegate, and a
                            // null value is treated as empty.
                            appLocales = LocaleDelegate.requestedLocales;
                            if (appLocales == null) {
                                appLocales = LocaleSet.EMPTY;
                            }
                        }

                        // Stored language tags are pushed to the system locale service only when
                        // the platform reports no app locales, so existing platform locales are
                        // never overwritten.
                        boolean noLocales = appLocales.impl.list.isEmpty();
                        if (noLocales) {
                            String storedTags = LocaleStorage.readLocales(context);
                            Object localeService = context.getSystemService("locale");
                            if (localeService != null) {
                                LocaleDelegate.LocaleManagerAccess.setLocales(localeService,
                                        LocaleDelegate.LocaleListAccess.forLanguageTags(storedTags));
                            }
                        }

                        // Enables the holder service with the don't-kill-app flag, which marks the
                        // one-time sync as done.
                        context.getPackageManager()
                                .setComponentEnabledSetting(holderService, 1, 1);
                    }
                }

                // Set on every kind-4 run, including below API 33 and when the service was already
                // enabled.
                LocaleDelegate.localesSynced = true;

                return;
            default:
                String message = (String)payload;
                // A null or empty message is logged and nothing is parsed.
                boolean isEmpty = TextUtils.isEmpty(message);
                if (isEmpty) {
                    Logger.debug(null, "WebFormVKBridgeParser: can't parse CopyText post message");
                } else  {
                    try {
                        JSONObject json = new JSONObject(message);
                        boolean hasStatus = json.has("status_bar_style");
                        String statusBarStyle = null;

                        String actionBarColorStr;
                        if (hasStatus) {
                            statusBarStyle = json.optString("status_bar_style");
                        }

                        // optString returns an empty string for a missing key, so absent colors
                        // fail the emptiness checks and skip parsing.
                        actionBarColorStr = json.optString("action_bar_color");

                        boolean actionEmpty = TextUtils.isEmpty(actionBarColorStr);
                        if (!actionEmpty) {
                            // Color.parseColor throws IllegalArgumentException on an unrecognised
                            // color string, which the catch below logs.
                            int color = Color.parseColor(actionBarColorStr);
                        }

                        String navBarColorStr = json.optString("navigation_bar_color");
                        boolean navEmpty = TextUtils.isEmpty(navBarColorStr);
                        if (!navEmpty) {
                            int navBarColor = Color.parseColor(navBarColorStr);
                        }
                    } catch (Throwable error) {
                        String prefix = "WebFormVKBridgeParser: can't parse SetViewSettings post message: ";
                        ErrorLog.logError(error, new StringBuilder(prefix), null);
                    }
                }

                return;
        }
    }
}
