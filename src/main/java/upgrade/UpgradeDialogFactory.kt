/*
 * Builds an upgrade sheet dialog and leaves it ready to show, but does not show it. createDialog
 * wires the cancel and dismiss listeners, then binds the layout's views and mirrors the animation
 * and icon for right-to-left locales. It then picks variant "A" or "B" and fills that variant's
 * texts and lists, and starts an endless pulse on the content view. The open hooks (language code,
 * event listener, switches, limit text) let a subclass change behaviour. Language checks inside
 * createDialog go through ConfigManager's configured factory rather than `this`, so a subclass's
 * override only counts when that subclass is the configured factory.
 */
package upgrade

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.upgrade.SheetAdapter
import app.upgrade.UpgradeCancelListener
import app.upgrade.UpgradeDialog
import app.upgrade.UpgradeDismissListener
import app.upgrade.SheetListener
import app.crop.detect.ViewClickListener
import app.ui.callbacks.ActionClickListener
import android.app.Activity
import android.content.Context
import android.util.Pair
import updateevents.UpdateEventListener
import kotlin.math.floor
import pdf.scanner.scannerapp.free.pdfscanner.R
import premium.upgrade.ConfigManager
import upgrade.model.SheetConfig

/**
 * Factory to create and configure UpgradeDialog instances.
 */
open class UpgradeDialogFactory {

    /** Language code of the sheet texts ("en", "fr", ...); the app maps its display language. */
    open fun getLanguageCode(context: Activity): String = "en"

    /**
     * Final wrapper over the overridable getLanguageCode, so every caller gets whatever code the
     * factory's subclass returns.
     */
    fun getLanguage(context: Activity): String = getLanguageCode(context)

    /** Hears the sheet's events; the app logs its close clicks. */
    open fun getEventListener(): UpdateEventListener = object : UpdateEventListener {
        // The default listener ignores every event it receives.
        override fun onEvent(config: app.upgrade.UpdateConfig) {}
    }

    /** (show the sheet on the home screen, update is mandatory). */
    open fun getUpdateSwitches(): Pair<Boolean, Boolean> = Pair(true, false)

    /** The "users updated" figure of the sheet, formatted. */
    open fun getLimitText(activity: Activity): String =
        UpgradeDialog.formatCount(upgrade.UserPrefs.getInstance(activity).cachedLimit ?: 100_000)

    /**
     * pageLimit 0 keeps the config's own abGroup as the label; any other value reconciles the
     * group with upgradeHelper's updateInfo. The returned dialog is already animating, and the
     * caller must call show().
     */
    fun createDialog(
        activity: BaseStatusBarActivity,
        upgradeHelper: UpgradeHelper?,
        config: SheetConfig,
        pageLimit: Int,
        upgradeListener: SheetListener?,
        upgradeCheck: AdController
    ): UpgradeDialog {
        val dialog = UpgradeDialog(
            activity,
            upgradeHelper,
            config,
            pageLimit,
            upgradeListener,
            upgradeCheck
        )

        // Taps outside never close the sheet; a back-press cancel is routed to
        // UpgradeCancelListener.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener(UpgradeCancelListener(dialog))
        dialog.setOnDismissListener(UpgradeDismissListener())
        // setContentView must run before the findViewById calls below. Without it they return
        // null, and every later ?. step on those views is silently skipped.
        dialog.setContentView(R.layout.dialog_upgrade)

        dialog.titleView = dialog.findViewById(R.id.upgrade_title_id)
        dialog.messageView = dialog.findViewById(R.id.upgrade_msg_id)
        dialog.buttonView = dialog.findViewById(R.id.upgrade_btn_id)
        dialog.contentView = dialog.findViewById(R.id.upgrade_content_id)
        dialog.recyclerView = dialog.findViewById(R.id.rv_upgrade_list)
        dialog.animationView = dialog.findViewById(R.id.animation_view)
        dialog.iconView = dialog.findViewById(R.id.upgrade_icon)

        // 设置动画
        dialog.animationView?.setAnimation(R.raw.upgrade)

        // -------- 设置 RTL 支持 --------
        dialog.animationView?.apply {
            // Reads the first locale of the dialog's configuration. In a right-to-left locale
            // scaleX -1 mirrors the view horizontally; otherwise it is reset to 1.
            val direction =
                TextUtils.getLayoutDirectionFromLocale(
                    dialog.context.resources.configuration.locales[0]
                )
            scaleX =
                if (direction == View.LAYOUT_DIRECTION_RTL)
                    -1f
                else
                    1f
        }
        dialog.iconView?.apply {
            val direction =
                TextUtils.getLayoutDirectionFromLocale(
                    dialog.context.resources.configuration.locales[0]
                )
            scaleX =
                if (direction == View.LAYOUT_DIRECTION_RTL)
                    -1f
                else
                    1f
        }

        // Example with pageLimit 2 and abGroup "A": matches(0) true keeps "A", and anything else
        // gives "B". Any group other than "A" becomes "B" only when matches(1) is true, otherwise
        // "A". If upgradeHelper or updateInfo is null, the == true checks fail, so "A" flips to
        // "B" and every other group becomes "A".
        dialog.label = if (dialog.pageLimit == 0) {
            config.abGroup
        } else {
            if (config.abGroup == "A") {
                if (upgradeHelper?.updateInfo?.matches(0) == true) {
                    "A"
                } else {
                    "B"
                }
            } else {
                if (upgradeHelper?.updateInfo?.matches(1) == true) {
                    "B"
                } else {
                    "A"
                }
            }
        }

        // Variant A shows the version title and logo and hides the priority views; the else branch
        // does the reverse.
        if (dialog.label == "A") {
            dialog.titleView?.visibility = View.VISIBLE
            dialog.findViewById<View>(R.id.view_priority)?.visibility = View.GONE
            dialog.findViewById<View>(R.id.upgrade_logo_id)?.visibility = View.VISIBLE
            dialog.findViewById<View>(R.id.priority_feature_container)?.visibility = View.GONE

            dialog.titleView?.apply {
                text = "v ${config.versionName}"
            }

            dialog.findViewById<AppCompatTextView>(R.id.priority_title)?.apply {
                text = activity.getString(R.string.priority_fully_loaded)
            }
            if (dialog.label == "A") {
                // 随机选取 1~3 号文案
                dialog.currentProgress = floor(Math.random() * 3 + 1).toInt()
                when (dialog.currentProgress) {
                    // The random count is wrapped in <b> tags inside the formatted string before
                    // the whole text goes through applyBoldSpans.
                    1 -> dialog.messageView?.text = dialog.applyBoldSpans(
                        buildString {
                            append(
                                activity.getString(
                                    R.string.upgrade_live_complete_tasks,
                                    "<b>${UpgradeDialog.formatCount(dialog.generateRandomLimit())}</b>"
                                )
                            )
                            append("🔥")
                        }
                    )

                    2 ->
                        dialog.messageView?.text =
                            dialog.applyBoldSpans(
                                buildString {
                                    append(
                                        activity.getString(
                                            R.string.upgrade_live_complete,
                                            "<b>${
                                                UpgradeDialog.formatCount(
                                                    dialog.generateRandomLimit()
                                                )
                                            }</b>"
                                        )
                                    )
                                    append("🚀")
                                }
                            )

                    3 ->
                        dialog.messageView?.text = dialog.applyBoldSpans(
                            buildString {
                                // (951..998).random() / 10f yields a one-decimal percentage from
                                // 95.1 to 99.8; for example, 973 gives 97.3.
                                append(
                                    activity.getString(
                                        R.string.upgrade_live_usage_rate,
                                        "<b>${(951..998).random() / 10f}%</b>"
                                    )
                                )
                                append(" \u2b50\ufe0f")
                            }
                        )
                }
            }

            val actionTextView = dialog.findViewById<AppCompatTextView>(R.id.upgrade_action_text)
            // Uses the button text from the config content when present; otherwise it formats the
            // default upgrade wording. A pointing-down emoji is then appended in every case.
            val callToAction =
                config.content?.buttonText ?: activity.getString(
                    R.string.lib_premium_upgrade_button_text,
                    activity.getString(R.string.lib_upgrade_update)
                )
            actionTextView?.text = "$callToAction\uD83D\uDC47"

            dialog.sheetAdapter = SheetAdapter(dialog.context)
            dialog.recyclerView?.layoutManager =
                LinearLayoutManager(dialog.context, RecyclerView.VERTICAL, false)
            dialog.recyclerView?.adapter = dialog.sheetAdapter

            dialog.sheetAdapter?.apply {
                // Items are sorted by their order field before only their text is kept. If content
                // or items is null, the four built-in descriptions are used instead; an empty item
                // list stays empty, so the list shows no rows.
                val displayList = config.content?.items?.let { items ->
                    items.sortedBy { it.order }.map { it.text }
                } ?: arrayListOf(
                    activity.getString(R.string.lib_upgrade_new_version_en_desc_2),
                    activity.getString(R.string.lib_upgrade_new_version_en_desc_3),
                    activity.getString(R.string.lib_upgrade_new_version_en_desc_4),
                    activity.getString(R.string.lib_upgrade_new_version_en_desc_5)
                )
                // Clearing first keeps a reused adapter from showing duplicates;
                // notifyDataSetChanged then redraws the whole list.
                dataList.clear()
                dataList.addAll(displayList)
                notifyDataSetChanged()
            }

            val installLatestView = dialog.findViewById<AppCompatTextView>(R.id.priority_install_latest)
            installLatestView?.text = dialog.applyBoldIfPresent(
                activity.getString(
                    R.string.upgrade_install_latest_custom
                ) + "\uD83D\uDC47"
            )

            // 仅英文时显示按钮文案与功能列表
            val configManager = ConfigManager.getInstance()
            configManager.ensureInitialized()
            // The `initialized` field holds whether the configured factory reports "en". That flag
            // switches between the action text plus list and the single install-latest line, so
            // exactly one of the two is visible.
            dialog.initialized = configManager.config.factory.getLanguage(activity) == "en"
            actionTextView?.visibility = if (dialog.initialized) View.VISIBLE else View.GONE
            dialog.recyclerView?.visibility = if (dialog.initialized) View.VISIBLE else View.GONE
            installLatestView?.visibility = if (dialog.initialized) View.GONE else View.VISIBLE
        } else {
            dialog.titleView?.apply {
                visibility = View.GONE
            }

            dialog.findViewById<View>(R.id.view_priority)?.apply {
                visibility = View.VISIBLE
            }

            dialog.findViewById<View>(R.id.upgrade_logo_id)?.visibility = View.GONE

            dialog.findViewById<View>(R.id.priority_feature_container)?.apply {
                visibility = View.VISIBLE
            }

            dialog.findViewById<AppCompatTextView>(R.id.priority_title)?.apply {
                text = activity.getString(R.string.priority_title)
            }

            // 按语言取功能列表，缺省时使用默认两项
            val priorityList: List<String> = config.extra?.priority?.itemsByLanguage?.let { itemsByLanguage ->
                val configManager = ConfigManager.getInstance()
                configManager.ensureInitialized()
                // The lookup casts the language entry to List<String>?. A missing key falls back
                // to the two default items, for example "fr" when only "en" is present. A null
                // extra, priority or itemsByLanguage gives the same two defaults.
                itemsByLanguage[configManager.config.factory.getLanguage(activity)] as List<String>?
                    ?: arrayListOf(
                        activity.getString(R.string.priority_item_ai_background),
                        activity.getString(R.string.priority_item_pdf_editor)
                    )
            } ?: arrayListOf(
                activity.getString(R.string.priority_item_ai_background),
                activity.getString(R.string.priority_item_pdf_editor)
            )

            // 动态功能列表
            dialog.findViewById<ViewGroup>(R.id.priority_feature_container)?.apply {
                // Clearing the container first ensures it holds only the rows built from the
                // current list.
                removeAllViews()
                priorityList.forEachIndexed { index, item ->
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_priority_feature, this, false).let { view ->
                            (view as? AppCompatTextView)?.apply {
                                // Only the last row gets the pointing-down emoji, so a one-item
                                // list puts it on its only row and an empty list adds no rows at
                                // all.
                                text =
                                    if (index == priorityList.size - 1)
                                        // 最后一项追加 👇
                                        dialog.applyBoldIfPresent(item + "\uD83D\uDC47")
                                    else
                                        dialog.applyBoldIfPresent(item)
                                // Inside this apply, addView resolves to the container, with
                                // `this` being the inflated text view. The view was inflated with
                                // attachToRoot false, so it must be added here; a root that is not
                                // an AppCompatTextView is never added.
                                addView(this)
                            }
                        }
                }
            }
        }

        // The cancel view and the main button each get a listener built from the dialog and a
        // distinct code, 5 and 4.
        dialog.findViewById<View>(R.id.upgrade_cancel_id)?.setOnClickListener(ActionClickListener(dialog, 5))

        dialog.buttonView?.setOnClickListener(ViewClickListener(dialog, 4))

        // 动效注入
        try {
            // Both animators share the set's 1000 ms duration. They scale the content view from 1
            // up to 1.1 and back each cycle, and repeat without end.
            val playTogether = AnimatorSet()

            // 创建x轴和y轴的ObjectAnimator，并将其添加到AnimatorSet中
            val animX = ObjectAnimator.ofFloat(
                dialog.contentView,
                "scaleX",
                1f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1f
            )
            val animY = ObjectAnimator.ofFloat(
                dialog.contentView,
                "scaleY",
                1f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1f
            )
            animX.repeatCount = ValueAnimator.INFINITE
            animY.repeatCount = ValueAnimator.INFINITE
            playTogether.duration = 1000

            playTogether.play(animX).with(animY)

            // 播放动画
            playTogether.start()
        } catch (e: Throwable) {
            // Any animation failure is only printed, and the dialog is still returned, fully set
            // up but without the pulse.
            val configManager = ConfigManager.getInstance()
            configManager.ensureInitialized()
            configManager.config.factory
            e.printStackTrace()
        }
        return dialog
    }

    /**
     * Shows msg as a short toast in the given context.
     */
    fun showToast(context: Context, msg: String) =
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
