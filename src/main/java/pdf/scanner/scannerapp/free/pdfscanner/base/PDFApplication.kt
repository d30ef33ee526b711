/*
 * Sets up the process at start-up. It reads the consent status to decide on personalised logging,
 * wires ad, consent and error hooks, and then starts an unawaited IO job that prepares file data,
 * derives KeyHolder.key, records a first-install flag, loads restore data and fetches remote
 * config. On the main thread it registers activity tracking, starts the sync toast observers and
 * configures the upgrade manager with a language-aware dialog factory and update URL.
 */
package pdf.scanner.scannerapp.free.pdfscanner.base

import app.actions.FeatureFlags
import app.lifecycle.ActivityTracker
import adconfig.AdCallbacks
import adconfig.AdConfig
import app.util4.AnalyticsLogger
import app.util4.buildUpdateEventKey
import android.app.Activity
import android.content.Context
import android.util.Pair
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.multidex.MultiDex
import app.data.AppSettings
import app.data.CodeTable
import app.data.FileDataRepo
import premium.upgrade.ConfigManager
import appconfig.ConfigOptions
import app.ads2.AdStatusListener
import appcore.AppStateAction
import app.ads2.observeSyncAccountUnavailableToast
import app.ads2.observeSyncCompletionToast
import app.ads2.observeSyncNetworkUnavailableToast
import app.ads2.observeSyncTerminalFailureToast
import appkey.KeyHolder
import com.google.android.ump.UserMessagingPlatform
import app.language.LocaleManager
import app.language.AppPreferences
import consent.ConsentManager
import consentstate.ConsentStore
import consentsync.ConsentSync
import core.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.log.DebugLog
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import policy.PrivacyPolicy
import restore2.CreateRestoreRepo
import app.config2.ServerConfig
import analytics.EventLogger
import updateevents.UpdateEventListener
import app.upgrade.UpdateConfig
import upgrade.UpgradeDialogFactory
import upgrade.UserPrefs

class PDFApplication : BaseApplication() {

    /**
     * MultiDex.install needs the attached base context, so it comes after super.attachBaseContext.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        DebugPrefs.getInstance(this)
        // Any exception while getting the consent manager makes this false; a throwable or null
        // from the consent lookup becomes status 0, which is also false.
        val canPersonalize = try {
            ConsentManager.getInstance()
            val consentStatus = try {
                UserMessagingPlatform.getConsentInformation(this)?.consentStatus ?: 0
            } catch (e: Throwable) {
                e.printStackTrace()
                0
            }
            // 1: consent not required, 3: consent obtained
            consentStatus == 1 || consentStatus == 3
        } catch (e: Exception) {
            ErrorLogger.logError("puiacdaf", e)
            false
        }

        ErrorLogger.application = this
        // Debug logging follows the same consent result.
        DebugLog.isEnabled = canPersonalize

        val adStatusListener = AdStatusListener(this)
        AdConfig.getInstance().enabled = true

        // True when the stored consent info was never updated (-1) or has status 0; if reading it
        // throws, this is false and the consent sync below is not started.
        val isConsentUnknown = try {
            ConsentStore.getInstance().getInfo().lastUpdateTime == -1L || ConsentStore.getInstance().getInfo().status == 0
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }

        AdCallbacks.setListener(adStatusListener)

        if (isConsentUnknown) {
            ConsentSync.start(this)
        }

        EventLogger.application = this

        // Runs on a background thread without being awaited, so the rest of onCreate may finish
        // before these steps do; only the settings step catches its own exceptions.
        GlobalScope.launch(Dispatchers.IO) {
            val context: Context = this@PDFApplication
            FileDataRepo.getInstance(context)

            // Build the key from the code table, mixed with the package name
            val codes = CodeTable.codeTable
            val packageName = context.packageName
            // Reads the first 41 entries of the code table as chars; the table must hold at least
            // that many.
            val codeChars = CharArray(41)
            for (i in 0 until 41) {
                codeChars[i] = codes[i].toChar()
            }
            val codeString = String(codeChars)
            val packageChars = packageName.replace(" ", "").toCharArray()
            val keyChars = codeString.toCharArray()
            // Only even positions are mixed. With 41 chars the loop runs 20 times, XORing position
            // i*2 with package char i mod its length: position 6, for example, takes package char
            // 3. Odd positions and the last char, position 40, stay as read.
            for (i in 0 until codeString.length / 2) {
                keyChars[i * 2] = (keyChars[i * 2].code xor packageChars[i % packageChars.size].code).toChar()
            }
            // KeyHolder.key is set only here, once the background job reaches this point.
            KeyHolder.key = String(keyChars)

            try {
                val settings = AppSettings.get(context)
                val storedTime = settings.plFiav2
                // Stores true when no first-install value has been saved yet.
                AppPreferences.getInstance(settings.context).putBoolean("pb_ifos", storedTime == null)
            } catch (e: Exception) {
                ErrorLogger.logError("pdfspsp", e)
            }

            CreateRestoreRepo.getInstance().initData(context)

            ServerConfig.getInstance().loadRemoteConfig(context)
        }

        PrivacyPolicy.url = "https://privacy.example/privacypolicy.html"

        // The tracker receives both per-activity callbacks and process-wide lifecycle events.
        registerActivityLifecycleCallbacks(ActivityTracker)
        ProcessLifecycleOwner.get().lifecycle.addObserver(ActivityTracker)

        ActivityTracker.lifecycleActions.add(AppStateAction(this, 0))
        ActivityTracker.pendingActions.add(FeatureFlags::onContentWindowFocused)

        // Each observer gets its own coroutine tied to the process lifecycle, so one suspended
        // collector does not hold back the others; lifecycleScope already defaults to
        // Dispatchers.Main.immediate, so all four run on the same dispatcher.
        val processScope = ProcessLifecycleOwner.get().lifecycleScope
        processScope.launch(Dispatchers.Main.immediate) {
            observeSyncCompletionToast()
        }
        processScope.launch {
            observeSyncTerminalFailureToast()
        }
        processScope.launch {
            observeSyncAccountUnavailableToast()
        }
        processScope.launch {
            observeSyncNetworkUnavailableToast()
        }
        val upgradeDialogFactory = object : UpgradeDialogFactory() {
            override fun getLanguageCode(context: Activity): String {
                // Mapped by enum ordinal, so reordering LocaleManager's language values changes
                // the codes; ordinal 0 and anything above 27 fall to "en", while ordinal 3, for
                // example, gives "es_mx".
                val derivedLang = when (LocaleManager.getLanguage(context).ordinal) {
                    1 -> "fr"
                    2 -> "es"
                    3 -> "es_mx"
                    4 -> "ar"
                    5 -> "ru"
                    6 -> "pt_br"
                    7 -> "hi"
                    8 -> "de"
                    9 -> "it"
                    10 -> "tr"
                    11 -> "in"
                    12 -> "ja"
                    13 -> "ko"
                    14 -> "pl"
                    15 -> "zh_tw"
                    16 -> "zh_cn"
                    17 -> "ms"
                    18 -> "ro"
                    19 -> "iw"
                    20 -> "vi"
                    21 -> "el"
                    22 -> "uk"
                    23 -> "bn_in"
                    24 -> "ta_in"
                    25 -> "cs"
                    26 -> "fa"
                    27 -> "th"
                    else -> "en"
                }
                return derivedLang
            }

            override fun getEventListener(): UpdateEventListener {
                return object : UpdateEventListener {
                    /**
                     * Each upgrade dialog event is logged as a popup under a key built from its
                     * config and "close_click".
                     */
                    override fun onEvent(config: UpdateConfig) {
                        val key = buildUpdateEventKey(config, "close_click")
                        AnalyticsLogger.logPopup(key)
                    }
                }
            }

            override fun getUpdateSwitches(): Pair<Boolean, Boolean> {
                // A switch is on for any server value other than "0", so only an explicit "0"
                // turns it off.
                val showAlert = ServerConfig.getInstance().swmauEnabled != "0"
                val isMandatory = ServerConfig.getInstance().swssuEnabled != "0"
                return Pair(showAlert, isMandatory)
            }
        }
        getString(2131951680)
        // Built from this application's package name, on the server named by the "server_url"
        // setting (preferences "update_server"), else the update_server_url resource.
        val updateServer = getSharedPreferences("update_server", MODE_PRIVATE).getString("server_url", null)
            ?: getString(R.string.update_server_url)
        // No separator is added, so the server value must end with "/": server "base/" and package
        // "a.b" give "base/appself/a.b/".
        val baseUpdateUrl = "${updateServer}appself/$packageName/"
        DebugPrefs.getInstance(this)
        val options = ConfigOptions()
        options.baseUrl = baseUpdateUrl
        options.dialogFactory = upgradeDialogFactory
        val configManager = ConfigManager.getInstance()
        configManager.context = this
        configManager.options = options
        configManager.registry.register(CloseClickTracker(this))
        UserPrefs.getInstance(this)
        // Marked initialized only after context, options and the close-click tracker are all set.
        configManager.initialized = true
    }

    companion object {
        /** Read by the ad code when it starts. */
        @JvmField
        var startupFlag = 0
    }
}
