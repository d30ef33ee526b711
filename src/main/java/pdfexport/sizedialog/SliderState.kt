/*
 * Backs a list of compression choices for an exported file: each row shows an icon, a title, a
 * size subtitle and a badge. At construction the adapter works out one badge per compression level
 * from saved settings, remote configuration and purchase state. It then reports the stored
 * selection to the listener straight away. Row positions, `pageSizes`, `badgeList` and the order
 * of `CompressionLevel.values()` are treated as parallel: index 0 is ORIGINAL, 1 is MEDIUM and the
 * rest is SMALL.
 */
package pdfexport.sizedialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.config2.ServerConfig
import app.data.AppSettings
import app.iap.IapRepo
import app.language.AppPreferences
import app.log.ErrorLogger
import app.util4.setDefaultThrottledClickListener
import iap.BadgeType
import pagesetup.CompressionLevel
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import java.util.Calendar

class SliderState(
    activity: FragmentActivity,
    dataList: List<Pair<String, Float>>,
    allowTrial: Boolean,
    listener: SizeSelectionListener
) : RecyclerView.Adapter<SliderState.SizeViewHolder>() {

    private val activity: FragmentActivity = activity
    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Each pair holds the subtitle text and the size value passed to the listener; entry 0's size
     * also picks the first-run badge pattern.
     */
    val pageSizes: List<Pair<String, Float>> = dataList
    /**
     * While true, every row gets the same icon and selection does not change its image.
     */
    var defaultIcons = true
    var selectedSize = AppSettings.getInstance(activity)!!.getFileSize()
    val badgeList: ArrayList<BadgeType> = ArrayList<BadgeType>()
    val listener: SizeSelectionListener = listener
    /** Badges apply: remote ssoWs is "1", they were shown fewer than two times today and allowTrial is false. */
    val codeW: Boolean
    /**
     * Index into `CompressionLevel.values()`, reused for `badgeList` and `pageSizes`, so all three
     * must share one order.
     */
    var selectedEnumPosition: Int
    var selectedBadge: BadgeType

    init {
        // A missing flag is seeded from the preference, defaulting to true, so the pattern choice
        // below runs on a fresh install.
        if (AppSettings.getInstance(activity)!!.getFlagW() == null) {
            val appPreferences: AppPreferences = AppPreferences.getInstance(activity)
            AppSettings.getInstance(activity)!!
                .setFlagW(appPreferences.getBoolean("pb_iss_nc", true))
        }
        // On first use, the badge pattern is chosen from the size of the original file
        if (AppSettings.getInstance(activity)!!.getFlagW()!!) {
            // For example, 30000 is not below 20480 but is below 40960, so the namespace becomes
            // "0-1-2".
            if (dataList.get(0).second < 20480.0f) {
                AppSettings.getInstance(activity)!!.setSsoNamespace("1-2-0")
            } else if (dataList.get(0).second < 40960.0f) {
                AppSettings.getInstance(activity)!!.setSsoNamespace("0-1-2")
            } else {
                AppSettings.getInstance(activity)!!.setSsoNamespace("0-2-1")
            }
            // Both the setting and the preference are cleared, so the pattern is chosen only once.
            AppSettings.getInstance(activity)!!.setFlagW(false)
            val appPreferences: AppPreferences = AppPreferences.getInstance(activity)
            appPreferences.putBoolean("pb_iss_nc", false)
        }
        badgeList.clear()
        val serverConfig = ServerConfig.getInstance()
        var disableSus = false
        if (serverConfig.isSusEnabled(activity)) {
            DebugPrefs.getInstance(activity)
            // Badges can only apply when the feature is enabled and `ssoWs` equals "1".
            disableSus = serverConfig.ssoWs == "1"
        }
        var isSusNow = false
        if (disableSus) {
            // Badges are not shown again once they were shown twice on the same day
            try {
                // `ssAct` is read as "<epoch millis>-<count>"; without a dash it is ignored.
                val act = AppSettings.getInstance(activity)!!.ssAct
                if (act!!.contains("-")) {
                    val vals_split = act.split("-")
                    val millis = System.currentTimeMillis()
                    val dayShowLong = vals_split[0].toLong()
                    val calNow = Calendar.getInstance()
                    calNow.timeInMillis = millis
                    val calDayShow = Calendar.getInstance()
                    calDayShow.timeInMillis = dayShowLong
                    // The stored time and now must share day, month and year to count as the same
                    // day.
                    if (calNow[Calendar.DAY_OF_YEAR] == calDayShow[Calendar.DAY_OF_YEAR] && calNow[Calendar.MONTH] == calDayShow[Calendar.MONTH] && calNow[Calendar.YEAR] == calDayShow[Calendar.YEAR]) {
                        val showCount = vals_split[1].toInt()
                        if (showCount >= 2) {
                            isSusNow = true
                        }
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.logError("gsftins", e)
            }
            // The flag is flipped here: a count of 2 today gives false, and a count of 1 gives
            // true when `allowTrial` is false.
            isSusNow = !isSusNow && !allowTrial
        }
        codeW = isSusNow
        DebugPrefs.getInstance(activity)
        if (codeW) {
            val appPreferences: AppPreferences = AppPreferences.getInstance(activity)
            val appSettings = AppSettings.getInstance(activity)
            // Falls back to the saved preference, then to an empty string.
            if (appSettings!!.ssoNamespace == null) {
                appSettings.ssoNamespace = appPreferences.getString(
                    "pb_sso_ns",
                    "") ?: ""
            }
            val vals_split_ss = appSettings.ssoNamespace!!.split("-")
            // A subscriber sees FREE on all three levels.
            if (IapRepo.getInstance(activity).isSubscribed(true)) {
                for (i in 0..2) {
                    badgeList.add(BadgeType.FREE)
                }
            } else if (IapRepo.getInstance(activity).isPaidPurchase) {
                for (i in 0..2) {
                    badgeList.add((if (vals_split_ss[i] == "1") BadgeType.SUBSCRIBE else BadgeType.FREE))
                }
            } else {
                // With "0-1-2" this gives FREE, SUBSCRIBE, REMOVE_AD.
                for (i in 0..2) {
                    if (vals_split_ss[i] == "1") {
                        badgeList.add(BadgeType.SUBSCRIBE)
                    } else if (vals_split_ss[i] == "2") {
                        badgeList.add(BadgeType.REMOVE_AD)
                    } else {
                        badgeList.add(BadgeType.FREE)
                    }
                }
            }
        } else {
            for (i in 0..2) {
                badgeList.add(BadgeType.FREE)
            }
        }
        // `badgeList` always holds exactly three entries in enum order, so the selected level's
        // index picks its badge.
        val enumValues = CompressionLevel.values()
        selectedEnumPosition = enumValues.indexOf(selectedSize)
        selectedBadge = badgeList[selectedEnumPosition]
        // The listener hears the starting size and badge before any tap.
        this.listener.onSizeSelected(
            pageSizes[selectedEnumPosition].second,
            badgeList[selectedEnumPosition]
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SizeViewHolder {
        val view: View = inflater.inflate(2131558744, parent, false)
        return SizeViewHolder(view)
    }

    override fun onBindViewHolder(holder: SizeViewHolder, position: Int) {
        // Position is mapped to a level by a fixed order, not looked up from `pageSizes`.
        val enum: CompressionLevel = when (position) {
            0 -> CompressionLevel.ORIGINAL
            1 -> CompressionLevel.MEDIUM
            else -> CompressionLevel.SMALL
        }
        // Identity comparison works because enum constants are singletons.
        val isSelected = selectedSize === enum
        holder.icon.isSelected = isSelected

        try {
        if (defaultIcons) {
            holder.icon.setImageResource(2131231397)
        } else if (holder.icon.isSelected) {
            holder.icon.setImageResource(2131231875)
        } else {
            holder.icon.setImageResource(2131231876) }
        } catch (e : Exception){
            ErrorLogger.logError("spsasena", e)
        }
        val title: String?

        when (enum) {
            CompressionLevel.ORIGINAL -> title = activity.getString(2131952332)
            CompressionLevel.MEDIUM -> title = activity.getString(2131952189)
            else -> title = activity.getString(2131952543)
        }
        holder.title.text = title
        holder.subtitle.text = pageSizes.get(position).first

        // Each bind attaches a fresh throttled listener that carries this adapter, the row's level
        // and its position.
        setDefaultThrottledClickListener(ItemSelectListener(this, enum, position), holder.itemView)

        // Every branch sets visibility explicitly, so a recycled row that had the badge hidden for
        // REMOVE_AD shows it again when it is rebound as FREE or SUBSCRIBE.
        when (badgeList.get(position)) {
            BadgeType.FREE -> {
                holder.badgeIcon.setImageResource(2131231949)
                holder.badgeIcon.visibility = View.VISIBLE
            }

            BadgeType.REMOVE_AD -> {
                holder.badgeIcon.visibility = View.GONE
            }

            BadgeType.SUBSCRIBE -> {
                holder.badgeIcon.setImageResource(2131231946)
                holder.badgeIcon.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return pageSizes.size
    }

    /**
     * Looks up the four row views once per holder so binding does not search the layout again.
     */
    class SizeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<ImageView>(2131362710)
        val title: TextView = view.findViewById<TextView>(2131363631)
        val subtitle: TextView = view.findViewById<TextView>(2131363634)
        val badgeIcon: ImageView = view.findViewById<ImageView>(2131362718)

    }

    /**
     * Receives the size value from `pageSizes` together with that level's badge.
     */
    interface SizeSelectionListener {
        fun onSizeSelected(size: Float, badge: BadgeType)
    }
}
