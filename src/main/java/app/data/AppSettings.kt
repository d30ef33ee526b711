package app.data

import android.app.ActivityManager
import android.content.Context
import app.config2.ServerConfig
import app.language.AppPreferences
import app.log.ErrorLogger
import app.ocr2.OcrLanguage
import app.ocr2.toLanCode
import app.share2.ShareAppInfo
import pagesetup.CompressionLevel
import pagesetup.AppConstants
import pagesetup.PageOrientation
import document.DocumentGroup
import document.PaletteColor
import document.SortField
import document.SortOrder
import document.SortOrder2
import filtertype.FilterType2
import app.thumbnail.ThumbnailEntry
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay

/**
 * This is an in-memory cache over AppPreferences. A null field means its key has not been read
 * yet. Each getter reads its key once and keeps the value, and each setter updates both the field
 * and the stored value. A change written to the preferences outside this class is not seen once
 * the field is loaded.
 */
class AppSettings(context: Context) {

    val appContext: Context = context

    /** The application context the settings are read with. */
    val context: Context get() = appContext
    private var sortBy: SortField? = null
    private var sortOrder: SortOrder2? = null
    private var firstOnTopType: SortOrder? = null
    private var pb_isgv: Boolean? = null
    private var pb_isps: Boolean? = null
    private var pb_issl: Boolean? = null
    private var pb_iswc: Boolean? = null
    private var filterType: FilterType2? = null
    private var cachedFilterType: FilterType2? = null
    private var pb_biscp: Boolean? = null
    private var pageSize: AppConstants? = null
    private var forceOriginalMode: PageOrientation? = null
    private var sp_name: Boolean? = null
    private var ocrLanguages: ArrayList<OcrLanguage>? = null
    private var if_ac: Boolean? = null
    private var fileSize: CompressionLevel? = null
    private var wdData: ThumbnailEntry? = null
    private var signColor: PaletteColor? = null
    private var pb_ibsacd: Boolean? = null
    private var shareApps: ArrayList<ShareAppInfo>? = null
    private var pb_icci: Boolean? = null
    private var is_show_guide: Boolean? = null
    private var pi_idslos: Int? = null
    private var pi_idslos_new: Int? = null
    private var pb_iaa: Boolean? = null
    private var pi_spms2: Int? = null
    private var pi_sp_bt: Int? = null
    private var is5Starred: Boolean? = null
    private var pb_is_mko: Boolean? = null
    private var gdPaperSize: DocumentGroup? = null
    private var pb_is_it_fc: Boolean? = null
    private var pr_id_ysoc: Int? = null
    private var pi_gd_sra_c: Int? = null
    private var pi_ppp_c: Int? = null
    private var pb_ifo: Boolean? = null
    private var pi_apop_c: Int? = null
    private var pb_ilr_fri: Boolean? = null
    private var pb_sso_ns: String? = null
    private var ps_ss_act: String? = null
    private var pb_is_sll: Boolean? = null
    private var pi_ic_cc: Int? = null
    private var pl_cnfcd_id: Long? = null
    private var pb_1issut: Boolean? = null
    private var pi_cdtc: Int? = null
    private var pb_upck: String? = null
    private var ila: Boolean? = false

    fun getPlCnfcdId(): Long {
        if (pl_cnfcd_id == null) {
            // -1 is returned when the key has never been stored.
            pl_cnfcd_id = AppPreferences.FACTORY.getInstance(appContext).prefs.getLong("pl_cnfcd_id", -1)
        }
        return pl_cnfcd_id!!
    }

    /** First installed version ("pl_fiav"); null when never stored. */
    val plFiav2: Long?
        get() {
            // The contains check separates "never stored" (null) from a stored 0.
            if (AppPreferences.FACTORY.getInstance(appContext).prefs.contains("pl_fiav")) {
                return AppPreferences.FACTORY.getInstance(appContext).prefs.getLong("pl_fiav", 0)
            }
            return null
        }

    fun getOcrLanguages(): ArrayList<OcrLanguage> {
        if (ocrLanguages == null) {
            ocrLanguages = ArrayList()
            // The value is stored as names that each end in a comma, for example "A,B,". The empty
            // piece after the last comma is skipped by the length check.
            val values = (AppPreferences.FACTORY.getInstance(appContext).prefs.getString("lan_ocr", "") ?: "").split(",")
            // A name that is not a constant ends the loop. Names read before it stay in the list,
            // and that partial list is cached.
            try {
                for (string in values) {
                    if (string.length > 0) {
                        ocrLanguages?.add(OcrLanguage.valueOf(string))
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError("pdrol", e)
            }
        }
        return ocrLanguages!!
    }

    fun getFileSize(): CompressionLevel {
        if (fileSize == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("pp_file_size", "")
            if (string.length > 0) {
                // Enum.valueOf throws IllegalArgumentException for a stored name that is not a
                // constant, and that exception leaves this getter.
                fileSize = CompressionLevel.valueOf(string)
            }
        }
        return fileSize ?: CompressionLevel.ORIGINAL
    }

    fun getForceOriginalMode(): PageOrientation {
        if (forceOriginalMode == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("pp_ori", "")
            if (string.length > 0) {
                forceOriginalMode = PageOrientation.valueOf(string)
            }
        }
        return forceOriginalMode ?: PageOrientation.AUTO
    }

    fun setOriginalMode(mode: PageOrientation) {
        forceOriginalMode = mode
    }

    fun setPageSize(size: AppConstants) {
        pageSize = size
    }

    fun getPageSize(): AppConstants {
        if (pageSize == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("pp_size", "")
            if (string.length > 0) {
                pageSize = AppConstants.valueOf(string)
            }
        }
        return pageSize ?: AppConstants.A4
    }

    fun getPiPpC(): Int {
        if (pi_ppp_c == null) {
            pi_ppp_c = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_ppp_c", 0)
        }
        return pi_ppp_c!!
    }

    fun getPiGdSraC(): Int {
        if (pi_gd_sra_c == null) {
            pi_gd_sra_c = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_gd_sra_c", -1)
        }
        return pi_gd_sra_c!!
    }

    // Largest image side in pixels, limited by the widest GL pbuffer and by the device RAM; computed once and stored.
    fun getMaxImageSize(context: Context): Int {
        if (pi_spms2 == null) {
            pi_spms2 = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_spms2", 0)
            // A stored 0 means the size was never measured. Once it is stored, EGL and RAM are not
            // probed again, even on later launches.
            if (pi_spms2 == 0) {
                var maxTextureSize: Int? = null
                try {
                    val egl = EGLContext.getEGL() as EGL10
                    val display: EGLDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
                    egl.eglInitialize(display, IntArray(2))
                    val configCount = IntArray(1)
                    // The first call passes no array, so it only fills in the config count. The
                    // second call then fetches that many configs.
                    egl.eglGetConfigs(display, null, 0, configCount)
                    val configs = arrayOfNulls<EGLConfig>(configCount[0])
                    egl.eglGetConfigs(display, configs, configCount.get(0), configCount)
                    val attribValue = IntArray(1)
                    var maxWidth = 0
                    for (index in 0..<configCount.get(0)) {
                        egl.eglGetConfigAttrib(display, configs[index], EGL10.EGL_MAX_PBUFFER_WIDTH, attribValue)
                        if (maxWidth < attribValue[0]) {
                            maxWidth = attribValue[0]
                        }
                    }
                    // The display is terminated once the widths are read, so no EGL state is left
                    // open.
                    egl.eglTerminate(display)
                    maxTextureSize = maxWidth
                } catch (e: Throwable) {
                    ErrorLogger.logError("augmts", e)
                }
                // With no usable pbuffer width, the GL limit is dropped and only the RAM cap below
                // applies. Otherwise 200 is taken off the width, with a floor of 1080: a width of
                // 4096 gives 3896, and 1200 gives 1080.
                var maxSize = if ((maxTextureSize ?: 0) <= 0) Int.MAX_VALUE else if (maxTextureSize!! - 200 >= 1080) maxTextureSize!! - 200 else 1080
                var totalMemMb: Long
                try {
                    // The context passed in is used only for the RAM query. Preferences still go
                    // through appContext.
                    val memoryInfo = ActivityManager.MemoryInfo()
                    (context.getSystemService("activity") as ActivityManager).getMemoryInfo(memoryInfo)
                    totalMemMb = memoryInfo.totalMem / 1024 / 1024
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // If the RAM query fails, 1024 MB is assumed, which leads to a cap of 1536.
                    totalMemMb = 1024L
                }
                // Total RAM in MB picks the cap. For example, 1800 MB gives 1920 and 2500 MB gives
                // 3072. With 3000 MB or more there is no RAM cap.
                val memoryCap = if (totalMemMb < 1024) 1080 else if (totalMemMb < 1500) 1536 else if (totalMemMb < 2000) 1920 else if (totalMemMb < 3000) 3072 else Int.MAX_VALUE
                if (maxSize > memoryCap) {
                    maxSize = memoryCap
                }
                // Whatever the limits above allow, the result never exceeds 4320. An 8 GB device
                // with a pbuffer width of 16384 gets 16184, which is then clamped to 4320.
                pi_spms2 = if (maxSize > 4320) 4320 else maxSize
                AppPreferences.FACTORY.getInstance(appContext).putInt2("pi_spms2", pi_spms2!!, false)
            }
        }
        return pi_spms2!!
    }

    var spBitmapTarget: Int
        get() {
            if (pi_sp_bt == null) {
                pi_sp_bt = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_sp_bt", 0)
            }
            return pi_sp_bt ?: 0
        }
        set(value) {
            pi_sp_bt = value
            AppPreferences.FACTORY.getInstance(appContext).putInt2("pi_sp_bt", pi_sp_bt!!, false)
        }

    fun getPsSaiml(): ArrayList<ShareAppInfo> {
        if (shareApps == null) {
            shareApps = ArrayList()
            val string = AppPreferences.FACTORY.getInstance(appContext).prefs.getString("ps_saiml", "") ?: ""
            if (string.length > 0) {
                try {
                    val jsonArray = JSONArray(string)
                    val length = jsonArray.length()
                    for (index in 0..<length) {
                        shareApps?.add(ShareAppInfo.fromJson(jsonArray.getJSONObject(index)))
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError("pdrssa", e)
                }
            }
        }
        return shareApps ?: ArrayList()
    }

    fun setSignColor(color: PaletteColor) {
        signColor = color
    }

    fun getSignColor(): PaletteColor {
        if (signColor == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("sign_color_index", "")
            if (string.length > 0) {
                signColor = PaletteColor.valueOf(string)
            }
        }
        return signColor ?: PaletteColor.BLACK
    }

    /** Cached "pb_1issut" (set by the files tab once it has read it). */
    var issutShown: Boolean?
        get() = pb_1issut
        set(value) { pb_1issut = value }

    /** "ps_ss_act": the day key of the last counted action. */
    var ssAct: String
        get() = getPsSsAct()
        set(value) = setPsSsAct(value)

    val currentSortBy: SortField get() = getSortBy()

    /** "pb_is_sll", written by the save-location sheet's check box. */
    var isSll: Boolean
        get() = isSllEnabled()
        set(value) { pb_is_sll = value }

    fun getOriginalMode(): PageOrientation = getForceOriginalMode()

    /** The default page orientation ("pp_ori"), set from the PDF settings. */
    var originalMode: PageOrientation
        @JvmName("originalModeValue") get() = getForceOriginalMode()
        @JvmName("originalModeSet") set(value) { forceOriginalMode = value }

    fun getPdfPageSize(): AppConstants = getPageSize()

    fun setIlrFri(value: Boolean) {
        pb_ilr_fri = value
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_ilr_fri", value)
    }

    /** Index of the saved signature colour in the palette. */
    val penColorIndex: Int get() = getSignColor().ordinal

    // "pi_st": the tens digit selects the sort field, the units digit the order.
    fun getSortBy(): SortField {
        if (sortBy == null) {
            val sortCode = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_st", -1)
            // An absent key reads as -1 and leaves both fields null. Then this returns
            // MODIFIED_DATE and getSortOrder returns DESCENDING.
            if (sortCode >= 0) {
                // The code is decoded as in the comment above: 21 gives FILE_NAME, descending, and
                // 10 gives CREATION_DATE, ascending. Only the last two digits count.
                sortBy = when (sortCode % 100 / 10) {
                    1 -> SortField.CREATION_DATE
                    2 -> SortField.FILE_NAME
                    else -> SortField.MODIFIED_DATE
                }
                sortOrder = if (sortCode % 10 != 0) SortOrder2.DESCENDING else SortOrder2.ASCENDING
            }
        }
        return sortBy ?: SortField.MODIFIED_DATE
    }

    /** The list sort field held in memory; the sort dialog writes "pi_st" itself. */
    var sortContentType: SortField
        get() = getSortBy()
        set(value) { sortBy = value }

    /** The list sort order held in memory; the sort dialog writes "pi_st" itself. */
    var sortOrderType: SortOrder2
        get() = getSortOrder()
        set(value) { sortOrder = value }

    fun getSortOrder(): SortOrder2 {
        if (sortOrder == null) {
            val sortCode = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_st", -1)
            if (sortCode >= 0) {
                // The sort field and order are both filled from the same code, so whichever getter
                // runs first loads both.
                sortBy = when (sortCode % 100 / 10) {
                    1 -> SortField.CREATION_DATE
                    2 -> SortField.FILE_NAME
                    else -> SortField.MODIFIED_DATE
                }
                sortOrder = if (sortCode % 10 != 0) SortOrder2.DESCENDING else SortOrder2.ASCENDING
            }
        }
        return sortOrder ?: SortOrder2.DESCENDING
    }

    fun getPsSsAct(): String {
        if (ps_ss_act == null) {
            ps_ss_act = AppPreferences.FACTORY.getInstance(appContext).getString("ps_ss_act", "")
        }
        return ps_ss_act!!
    }

    fun getWdData(): ThumbnailEntry? {
        if (wdData == null) {
            // This returns null when nothing is stored, and the key is read again on the next
            // call.
            val string = AppPreferences.FACTORY.getInstance(appContext).prefs.getString("ps_wd", "") ?: ""
            if (string.length > 0) {
                wdData = ThumbnailEntry.WatermarkRenderer.parse(string)
            }
        }
        return wdData
    }

    fun getPbIcci(): Boolean {
        if (pb_icci == null) {
            pb_icci = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_icci", true)
        }
        return pb_icci!!
    }

    /** "pb_icci" read as a property; the cached value alone is set by cachedIcci. */
    val isIcci: Boolean get() = getPbIcci()
    var cachedIcci: Boolean?
        get() = pb_icci
        set(value) { pb_icci = value }

    /** The home hint shows while "pb_icci" (camera intro not yet dismissed) holds. */
    fun shouldShowTip(): Boolean = getPbIcci()

    fun isOcrEnabled(context: Context): Boolean {
        // Either flag at -1, meaning it was set to false, rules out support before the locale is
        // checked. 0 (never set) and 1 both go on to the check.
        if (getPiIdslos() == -1 || getPiIdslosNew() == -1) {
            return false
        }
        // Only the language of the first configured locale is compared, lowercased with
        // Locale.ROOT so the result does not depend on the device locale.
        val lowerCase = context.getResources().getConfiguration().getLocales().get(0).getLanguage().lowercase(Locale.ROOT)
        val arrayList = ArrayList<Any>()
        arrayList.addAll(OcrLanguage.entries)
        for (next in arrayList) {
            next as OcrLanguage
            if (next.toLanCode().equals(lowerCase)) {
                return true
            }
        }
        return false
    }

    fun getPiIdslos(): Int {
        if (pi_idslos == null) {
            pi_idslos = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_idslos", 0)
        }
        return pi_idslos ?: 0
    }

    fun getPiIdslosNew(): Int {
        if (pi_idslos_new == null) {
            pi_idslos_new = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_idslos_new", 0)
        }
        return pi_idslos_new ?: 0
    }

    fun setIla(value: Boolean) {
        ila = value
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_ila", value)
    }

    fun resetFirstCheck() {
        pb_is_it_fc = false
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_it_fc", false)
    }

    fun resetShowGuide() {
        is_show_guide = false
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_show_guide", false)
    }

    fun setPb1issut(value: Boolean) {
        pb_1issut = value
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_1issut", value)
    }

    fun addToPsSaiml(shareAppInfoModel: ShareAppInfo) {
        // This is the cached list itself, so inserting at index 0 puts the newest app first in the
        // cache too.
        val psSaiml: ArrayList<ShareAppInfo> = getPsSaiml()
        psSaiml.add(0, shareAppInfoModel)
        val jsonArray = JSONArray()
        // Only the four newest entries are written. An app already in the list is not removed, so
        // the same app can appear more than once.
        for (index in 0..<4) {
            if (index < psSaiml.size) {
                val jsonObject = JSONObject()
                jsonObject.put("label", psSaiml[index].appLabel)
                jsonObject.put("package", psSaiml[index].appPackage)
                jsonObject.put("name", psSaiml[index].appLauncherName)
                jsonArray.put(jsonObject)
            } else {
                break
            }
        }
        AppPreferences.FACTORY.getInstance(appContext).putString2(
            "ps_saiml",
            jsonArray.toString()
        )
        // The cache is cut to four entries only when it grows past four, which keeps it the same
        // as what was stored.
        if (psSaiml.size > 4) {
            shareApps = ArrayList(psSaiml.subList(0, 4))
        }
    }

    private var pb_is_ad_ir: Boolean? = null
    private var pb_infds: Boolean? = null

    /** "pb_is_ad_ir": the result screen's rating question was shown (callers write the preference). */
    var resultAskShown: Boolean
        get() = pb_is_ad_ir ?: AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_ad_ir", false).also { pb_is_ad_ir = it }
        set(value) { pb_is_ad_ir = value }

    /** "pb_infds": the settings' new-feature dot was seen (callers write the preference). */
    var newFeatureSeen: Boolean
        get() = pb_infds ?: AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_infds", false).also { pb_infds = it }
        set(value) { pb_infds = value }

    /** Sets the page view order held in memory; callers write "ps_afvbt" themselves. */
    fun setFirstOnTopType(type: SortOrder) {
        firstOnTopType = type
    }

    /** "pb_ibsacd" held in memory (the crop-mode dialog writes the preference itself). */
    var isBsacd: Boolean
        get() = isBsacdEnabled()
        set(value) { pb_ibsacd = value }

    fun getFirstOnTopType(): SortOrder {
        if (firstOnTopType == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("ps_afvbt", "")
            if (string.length > 0) {
                firstOnTopType = SortOrder.valueOf(string)
            }
        }
        return firstOnTopType ?: SortOrder.FIRST_ON_TOP
    }

    /** Caches the merge dialog's "keep originals" choice; the caller writes "pb_is_mko". */
    fun setMkoEnabled(enabled: Boolean) {
        pb_is_mko = enabled
    }

    fun isMkoEnabled(): Boolean {
        if (pb_is_mko == null) {
            pb_is_mko = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_mko", true)
        }
        return pb_is_mko!!
    }

    fun setOcrLanguages(languages: ArrayList<OcrLanguage>) {
        val current = ocrLanguages
        // An existing list is cleared and refilled in place, so a list already returned by
        // getOcrLanguages sees the new values.
        if (current == null) {
            ocrLanguages = languages
        } else if (current !== languages) {
            current.clear()
            ocrLanguages?.addAll(languages)
        }
        val builder = StringBuilder()
        // Each name is written with a trailing comma, which matches how getOcrLanguages splits the
        // value.
        for (language in languages) {
            builder.append(language.name)
            builder.append(",")
        }
        AppPreferences.FACTORY.getInstance(appContext).putString2("lan_ocr", builder.toString())
    }

    fun setPiIdslos(value: Boolean) {
        // 1 means true and -1 means false. A key that was never written reads as 0, which is
        // neither.
        pi_idslos = if (value) 1 else -1
        AppPreferences.FACTORY.getInstance(appContext).putInt2("pi_idslos", pi_idslos!!, false)
    }

    fun setPiIdslosNew(value: Boolean) {
        pi_idslos_new = if (value) 1 else -1
        AppPreferences.FACTORY.getInstance(appContext).putInt2("pi_idslos_new", pi_idslos_new!!, false)
    }

    fun setFileSize(value: CompressionLevel) {
        fileSize = value
        AppPreferences.FACTORY.getInstance(appContext).putString2("pp_file_size", value.name)
    }


    fun getCachedFilterType(): FilterType2 {
        if (cachedFilterType == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).prefs.getString("ps_ft_idc", "") ?: ""
            // An empty stored value gives BLEND_ALPHA.
            cachedFilterType = try {
                if (string.length == 0) FilterType2.BLEND_ALPHA else FilterType2.parser.parse(string)
            } catch (e: Exception) {
                FilterType2.BLEND_ALPHA
            }
        }
        return cachedFilterType!!
    }

    /** The size dialog's first-use flag ("pb_iss_nc"), cached; null until first stored. */
    private var flagW: Boolean? = null

    fun getFlagW(): Boolean? = flagW

    fun setFlagW(value: Boolean?) {
        flagW = value
    }

    fun setSsoNamespace(value: String) {
        pb_sso_ns = value
        AppPreferences.FACTORY.getInstance(appContext).putString2("pb_sso_ns", value)
    }

    fun getIfAi(): FilterType2 {
        if (filterType == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).prefs.getString("ps_ft", "") ?: ""
            // With no saved filter, the choice depends on the server plan: "A1" gives SUPER_AI,
            // anything else SUPER_AUTO. The result is only held in memory, so a new instance asks
            // the plan again.
            if (string.length == 0) {
                filterType =
                    if (ServerConfig.singletonProvider.get().getMivoRaPlan(appContext).equals("A1")) FilterType2.SUPER_AI else FilterType2.SUPER_AUTO
            } else {
                filterType = FilterType2.parser.parse(string)
                return filterType!!
            }
        }
        return filterType!!
    }

    fun setFilterType(ft: FilterType2) {
        filterType = ft
        AppPreferences.FACTORY.getInstance(appContext).putString2("ps_ft", ft.name)
    }

    fun setUpckKey(value: String) {
        pb_upck = value
        AppPreferences.FACTORY.getInstance(appContext).putString2("pb_upck", value)
    }

    fun getFic(): DocumentGroup {
        if (gdPaperSize == null) {
            val string = AppPreferences.FACTORY.getInstance(appContext).getString("ps_id_c_ps", "")
            if (string.length > 0) {
                // A stored name that is not a constant is caught here. This returns A4 without
                // caching, so the parse is tried again on every call.
                try {
                    gdPaperSize = DocumentGroup.valueOf(string)
                    return gdPaperSize!!
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
        return gdPaperSize ?: DocumentGroup.A4
    }

    fun setPsSsAct(str: String) {
        ps_ss_act = str
        AppPreferences.FACTORY.getInstance(appContext).putString2("ps_ss_act", str)
    }

    /** The ID-card type last scanned ("pr_id_ysoc"), as read by getYsocId. */
    var idCardScanType: Int
        get() = getYsocId()
        set(value) { pr_id_ysoc = value }

    /** Whether the crop guide still has to be shown ("pb_iss_cd", true until seen). */
    var showCropGuide: Boolean? = null

    fun setIssCd(value: Boolean) {
        showCropGuide = value
        AppPreferences.FACTORY.getInstance(appContext).putBoolean("pb_iss_cd", value)
    }

    /** The step of the scan flow the user is in (the crop screen sets 1); kept for this run. */
    @set:JvmName("currentStepSet")
    var currentStep: Int = 0

    fun setCurrentStep(step: Int) {
        currentStep = step
    }

    fun getYsocId(): Int {
        if (pr_id_ysoc == null) {
            pr_id_ysoc = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pr_id_ysoc", -1)
        }
        return pr_id_ysoc!!
    }

    fun getAppOpenCount(): Int {
        if (pi_apop_c == null) {
            pi_apop_c = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_apop_c", 0)
        }
        return pi_apop_c!!
    }

    fun getCountdc(): Int {
        if (pi_cdtc == null) {
            pi_cdtc = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_cdtc", 0)
        }
        return pi_cdtc!!
    }

    fun setCountdc(count: Int) {
        pi_cdtc = count
        AppPreferences.FACTORY.getInstance(appContext).putInt2("pi_cdtc", count, false)
    }

    /** Camera takes counted by CameraTakeHelper ("pi_ic_cc"); the setter caches only. */
    var icCount: Int
        get() {
            if (pi_ic_cc == null) {
                pi_ic_cc = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_ic_cc", 0)
            }
            return pi_ic_cc!!
        }
        set(value) {
            pi_ic_cc = value
        }

    fun isIaaEnabled(): Boolean {
        if (pb_iaa == null) {
            pb_iaa = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_iaa", false)
        }
        return pb_iaa!!
    }

    fun isBsacdEnabled(): Boolean {
        if (pb_ibsacd == null) {
            pb_ibsacd = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_ibsacd", true)
        }
        return pb_ibsacd ?: true
    }

    fun isShowGuide(): Boolean {
        if (is_show_guide == null) {
            is_show_guide = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_show_guide", true)
        }
        return is_show_guide!!
    }

    /** The album gesture guide was shown ("pb_is_showed_ts"). */
    var pbShowed: Boolean? = null

    private var ugRead: Boolean? = null

    /** Whether the settings update badge has been seen ("pb_is_ugr"). */
    fun isUgRead(): Boolean {
        if (ugRead == null) {
            ugRead = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_ugr", false)
        }
        return ugRead!!
    }

    /** The settings language row is offered whenever the app has more than one language. */
    fun showLanguageOption(context: Context): Boolean = app.theme.ThemeType.values().size > 1

    var cachedUploadVersion: Int? = null

    /** How many times the privacy notice was shown ("a_pi_uv_ps"). */
    fun getUploadVersion(): Int {
        if (cachedUploadVersion == null) {
            cachedUploadVersion = AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("a_pi_uv_ps", 0)
        }
        return cachedUploadVersion ?: 0
    }

    fun setFiveStarred(starred: Boolean) {
        is5Starred = starred
        AppPreferences.FACTORY.getInstance(appContext).putBoolean("pb_is_5_stared", starred)
    }

    fun isFiveStarred(): Boolean {
        if (is5Starred == null) {
            is5Starred = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_5_stared", false)
        }
        return is5Starred!!
    }

    fun isItFirstCheck(): Boolean {
        if (pb_is_it_fc == null) {
            pb_is_it_fc = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_it_fc", true)
        }
        return pb_is_it_fc!!
    }

    fun isIlrFriEnabled(): Boolean {
        if (pb_ilr_fri == null) {
            pb_ilr_fri = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_ilr_fri", false)
        }
        return pb_ilr_fri!!
    }

    /** The camera settings' switches ("pb_isgv", "pb_issl", "pb_isps"), cached; the caller stores them. */
    fun setGvEnabled(enabled: Boolean) { pb_isgv = enabled }
    fun setSlEnabled(enabled: Boolean) { pb_issl = enabled }
    fun setPsEnabled(enabled: Boolean) { pb_isps = enabled }

    fun isGvEnabled(): Boolean {
        if (pb_isgv == null) {
            pb_isgv = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_isgv", false)
        }
        return pb_isgv ?: false
    }

    /** "sp_name": PDF pages carry the document name (the PDF settings switch). */
    var showPageName: Boolean
        get() = isSpNameEnabled()
        set(value) { sp_name = value }

    fun isSpNameEnabled(): Boolean {
        if (sp_name == null) {
            sp_name = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("sp_name", false)
        }
        return sp_name ?: true
    }

    fun isSllEnabled(): Boolean {
        if (pb_is_sll == null) {
            pb_is_sll = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_sll", true)
        }
        return pb_is_sll!!
    }

    fun isSlEnabled(): Boolean {
        if (pb_issl == null) {
            pb_issl = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_issl", false)
        }
        return pb_issl ?: false
    }

    fun getSetupDoneOfEnableWhiteBoardFilter(): Boolean {
        if (pb_iswc == null) {
            pb_iswc = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_iswc", false)
        }
        return pb_iswc ?: false
    }

    /** The scan-settings "start with camera" switch ("pb_iswc"), cached; the caller stores it. */
    fun getWcEnabled(): Boolean = getSetupDoneOfEnableWhiteBoardFilter()

    fun setWcEnabled(enabled: Boolean) {
        pb_iswc = enabled
    }

    /** The scan-settings manual-crop flag ("pb_biscp"), cached; the caller stores it. */
    fun getBiscp(): Boolean = isBiscpEnabled()

    fun setBiscp(enabled: Boolean) {
        pb_biscp = enabled
    }

    fun isPsEnabled(): Boolean {
        if (pb_isps == null) {
            pb_isps = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_isps", true)
        }
        return pb_isps ?: false
    }

    /** The first start came with a PDF from another app ("pb_is_tpfn"); it only labels import events. */
    fun isTpFileNew(context: Context): Boolean =
        AppPreferences.FACTORY.getInstance(context).prefs.getBoolean("pb_is_tpfn", false)

    fun isIfo(): Boolean {
        if (pb_ifo == null) {
            pb_ifo = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_ifos", true)
        }
        return pb_ifo!!
    }

    fun isBiscpEnabled(): Boolean {
        if (pb_biscp == null) {
            pb_biscp = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_biscp", false)
        }
        return pb_biscp ?: false
    }

    fun isAcEnabled(): Boolean {
        if (if_ac == null) {
            if_ac = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("if_ac", true)
        }
        return if_ac ?: true
    }

    /** Cached "if_ac" (the watermark tools' first-use flag; see [isAcEnabled]). */
    var watermarkFlagCache: Boolean?
        get() = if_ac
        set(value) { if_ac = value }

    /** Cached watermark ("ps_wd"; see [getWdData]). */
    var watermarkCache: ThumbnailEntry?
        get() = wdData
        set(value) { wdData = value }

    /** Cached app-open count ("pi_apop_c"); MainActivity stores each new count here and in the preferences. */
    var appOpenCount: Int?
        @JvmName("getAppOpenCountCache") get() = pi_apop_c
        @JvmName("setAppOpenCountCache") set(value) { pi_apop_c = value }

    /** Cached "pb_sso_ns" (read by the PDF size sheet, written through [setSsoNamespace]). */
    @set:JvmName("cacheSsoNamespace")
    var ssoNamespace: String?
        get() = pb_sso_ns
        set(value) { pb_sso_ns = value }

    /** Cached flag of the files tab's refresh button, loaded by its owner. */
    var refreshViewEnabled: Boolean? = null

    /** Cached "media permission asked" flag, loaded by its owner. */
    var mediaPermissionAsked: Boolean? = null

    /** Cached "pb_it_rdntp": how often notification permission was asked for. */
    var notificationRequestCount: Int? = null

    /** Cached "pb_is_privacy": the home screen's privacy dialog is still to be shown. */
    var showPrivacy: Boolean? = null

    /** Cached "pb_is_ii": the first-document guide dialog is still to be shown. */
    var showGuideDialog: Boolean? = null

    /** Cached "pb_is_si": the cloud-sync invite is still to be shown. */
    var showSyncInvite: Boolean? = null

    /** Cached "pb_isenfd": the exit feedback prompt has been shown. */
    var exitFeedbackShown: Boolean? = null

    /** The app was started with a startup flag ("pb_is_stf") that suppresses the open ad. */
    fun hasStartupFlag(): Boolean =
        AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_stf", false)

    /** Version the in-app update is waiting to install; "" when none. */
    fun setPendingUpdateVersion(version: String) {
        AppPreferences.FACTORY.getInstance(appContext).putString2("ps_pu_ver", version)
    }

    /** The first installed version ("pl_fiav"), or null when never stored. */
    fun getFirstInstallVersion(): Long? = plFiav2

    /** Whether the home screen is running ("pb_is_hr"). */
    fun setHomeRunning(running: Boolean) {
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_hr", running)
    }

    /** A first-guide promo is due ("pb_is_pp", true until shown). */
    fun isPromoPending(): Boolean =
        AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_pp", true)

    fun setPromoPending(pending: Boolean) {
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_pp", pending)
    }

    /** The version code the app last ran with ("pi_lvc"), 0 when never stored. */
    fun getLastVersionCode(): Int =
        AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_lvc", 0)

    /** Documents scanned so far ("pi_scan_c"). */
    fun getScanCount(): Int =
        AppPreferences.FACTORY.getInstance(appContext).prefs.getInt("pi_scan_c", 0)

    /** Three-state new-user flag ("pb_is_nu"): null before the first home screen, then true, then false. */
    fun isNewUser(): Boolean? {
        val prefs = AppPreferences.FACTORY.getInstance(appContext).prefs
        return if (prefs.contains("pb_is_nu")) prefs.getBoolean("pb_is_nu", false) else null
    }

    fun setNewUser(newUser: Boolean) {
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_nu", newUser)
    }

    /** Whether the album's multi-select gesture hint has been shown. */
    fun isPbShowed(): Boolean {
        if (pbShowed == null) {
            pbShowed = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_is_showed_ts", false)
        }
        return pbShowed!!
    }

    /** Marks the album gesture hint as not shown yet (done for a new user in the guide). */
    fun resetShowPb() {
        pbShowed = false
        AppPreferences.FACTORY.getInstance(appContext).putBoolean2("pb_is_showed_ts", false)
    }

    // Read and written by the filter screen (FilterActivity, the adjust panel, the apply tip). The
    // nullable ones cache a stored flag and are null until first read.
    /** "pb_is_sfaac": show the apply-to-all question when saving an adjustment. */
    var flagE0: Boolean? = null
    /** "pb_ifaath": the filter apply tip was shown. */
    var flagO0: Boolean? = null
    /** "pb_is_sfat": start pages on the stored default filter. */
    var smartFilterAuto: Boolean? = null
    /** "pb_infpd": Done was pressed on the filter screen before. */
    var filterDoneBefore: Boolean? = null
    /** "pb_iafsds": the remove-AI dialog was shown. */
    var aiRemoveDialogShown: Boolean? = null
    /** "pb_ifafa": the offline AI fallback was noted. */
    var aiFallbackShown: Boolean? = null
    /** Set when a capture enters the filter screen through the paywall; cleared there. */
    var pendingEntryFlag: Boolean = false
    /** "pb_iaa": adjustments apply to all pages. */
    var iaaEnabled: Boolean
        get() = isIaaEnabled()
        set(value) { pb_iaa = value }
    /** "ps_id_c_ps": paper size of ID card documents. */
    var idCardPaperSize: DocumentGroup
        get() = getFic()
        set(value) { gdPaperSize = value }

    /** "pb_is_aw_aa": an ID card watermark goes on every page; null until first read. */
    @JvmField
    var flagI: Boolean? = null
    var flagI0: Boolean?
        get() = flagI
        set(value) { flagI = value }

    /** The screen the capture flow is on (2 = filter); in memory only. */
    var currentScene: Int = 0

    fun setScene(value: Int) {
        currentScene = value
    }

    /** "pb_iab": several captured pages go to the filter screen as one batch. */
    fun isAutoBatch(): Boolean = AppPreferences.FACTORY.getInstance(appContext).prefs.getBoolean("pb_iab", true)

    /** "ps_ft_idc": the filter of ID card documents. */
    fun setCachedFilterType(ft: FilterType2) {
        cachedFilterType = ft
        AppPreferences.FACTORY.getInstance(appContext).putString2("ps_ft_idc", ft.name)
    }

    companion object Factory {
        @Volatile
        private var sharedInstance: AppSettings? = null

        @JvmField
        val FACTORY = this

        @JvmStatic
        fun get(context: Context): AppSettings = getInstance(context)

        @JvmStatic
        fun instance(context: Context): AppSettings = getInstance(context)

        @JvmStatic
        fun getInstance(context: Context): AppSettings {
            // Double-checked locking with @Volatile ensures only one instance is ever built, even
            // when called from several threads.
            return sharedInstance ?: synchronized(this) {
                // The application context is kept, so the instance never holds on to the context
                // passed in, such as an Activity.
                sharedInstance ?: AppSettings(context.getApplicationContext())
                    .also { sharedInstance = it }
            }
        }

    }
}
