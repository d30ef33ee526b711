/*
 * Builds a debug screen for simulating subscription and purchase states. initData looks up every
 * switch, button and radio group, reads each current value from IapRepo, ServerConfig,
 * AppPreferences or DebugPrefs, and attaches a change listener or throttled click handler, several
 * of which are also handed the fragment itself. The master debug-sub switch decides, once at load,
 * which simulated controls are enabled. initViews does nothing, so all setup lives in initData.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import ai.document.actions.SwitchCheckListener
import ai.document.actions.ViewTypeCheckListener
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import app.ellelor.MelbeNoActions
import app.ellelor.MelbeNoBulkAction
import app.ellelor.TaggedLambda
import app.click.ViewClickHandler2
import app.config2.ServerConfig
import app.debug.settings.DebugSwitchListener
import app.debug.ui.MonthPlanChangeListener
import app.debug.ui.NewUserToggleListener
import app.debug.ui.PlanCountListener
import app.debug.ui.SfspChoiceListener
import app.debug.ui.SL2ToggleListener
import app.debug.ui.SraToggleListener
import app.debug.ui.SubscriptionToggleListener
import app.debug.ui.YearPlanChangeListener
import app.iap.IapRepo
import app.sync12.SettingsCheckListener
import app.sync2.ActionHandler
import app.sync2.ClickHandler
import app.sync2.PurchaseTask
import app.sync2.SubscribeGuideClick
import app.sync6.DispatchFunction
import app.toggles.SupportSubToggleListener
import app.ui2.BaseFragment
import android.widget.RadioButton
import android.widget.RadioGroup
import android.view.View
import android.widget.TextView
import app.language.AppPreferences
import app.util4.setThrottledClickListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.t_2
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSubscriptionFragment : BaseFragment() {

    /**
     * These views are lateinit and assigned only in initData; reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var scIsDebugSub: SwitchCompat
    lateinit var scIsSub: SwitchCompat
    lateinit var scIsSupportSub: SwitchCompat
    lateinit var scIsSubNewUser: SwitchCompat
    lateinit var scIsFileSizeSimulation: SwitchCompat
    lateinit var scIsShowSubRemoveAd: SwitchCompat
    lateinit var scIsSettingSub: SwitchCompat
    lateinit var scIsSettingSubDiscount: SwitchCompat
    lateinit var scIsShowDiscount: SwitchCompat
    lateinit var scIsSubLink2: SwitchCompat
    lateinit var btDebugSubSuccess: View
    lateinit var btDebugSubFail: View
    lateinit var btDebugSubCancel: View
    lateinit var btDebugSubRepeat: View
    lateinit var rbMonthSub: RadioButton
    lateinit var rbPlansSub: RadioGroup
    lateinit var rbYearSub2: RadioButton
    lateinit var rbYearPlansSub: RadioGroup
    lateinit var rgFileSizePlan: RadioGroup

    override fun getLayoutId(): Int {
        return R.layout.fragment_debug_subscription
    }

    override fun initData(context: FragmentActivity) {
        // 1) Find views
        scIsDebugSub       = findView(R.id.switch_debug_sub) as SwitchCompat
        scIsSub            = findView(R.id.switch_debug_sub_subscribe) as SwitchCompat
        scIsSupportSub     = findView(R.id.debug_support_switch_replace_check) as SwitchCompat
        btDebugSubSuccess  = findView(R.id.btnDebug_sub_success)
        btDebugSubCancel   = findView(R.id.btnDebug_sub_cancel)
        btDebugSubFail     = findView(R.id.btnDebug_sub_fail)
        btDebugSubRepeat   = findView(R.id.btnDebug_sub_repeat)
        scIsSubNewUser     = findView(R.id.switch_debug_sub_simulate_nu) as SwitchCompat
        scIsShowSubRemoveAd = findView(R.id.switch_debug_sub_is_show_removeAD) as SwitchCompat
        // Looked up by a raw numeric id instead of an R.id constant, as are several of the buttons
        // further down.
        scIsSettingSub = findView(2131363168) as SwitchCompat
        scIsSettingSubDiscount = findView(2131363169) as SwitchCompat
        scIsShowDiscount = findView(R.id.switch_show_discount) as SwitchCompat
        scIsSubLink2 = findView(R.id.switch_subscription_link) as SwitchCompat
        rbMonthSub      = findView(R.id.debug_sub_plans_RadioButton_1) as RadioButton
        rbPlansSub            = findView(R.id.debug_sub_plans_RadioGroup) as RadioGroup
        rbYearPlansSub        = findView(R.id.YearPlansRadioGroup) as RadioGroup
        rgFileSizePlan        = findView(R.id.debug_sfsp_plans_RadioGroup) as RadioGroup
        rbYearSub2  = findView(R.id.switch_sub_plan_a) as RadioButton
        scIsFileSizeSimulation = findView(R.id.switch_debug_sub_is_file_size_simulation) as SwitchCompat

        // 2) Turn debug-sub toggles on/off
        scIsDebugSub.setOnCheckedChangeListener(SubscriptionToggleListener(context, this))
        // The enabled states below all come from this single read taken when the screen loads.
        val debug = IapRepo.getInstance(context).isPbIod()
        // The listener was attached just above, so a stored true value changes the switch and also
        // passes through SubscriptionToggleListener.
        scIsDebugSub.isChecked = debug

        // 3) The simulated subscription switches are only usable in debug-sub mode
        scIsSub.isEnabled = debug
        scIsSupportSub.isEnabled = debug
        scIsSubNewUser.isEnabled = debug
        rbPlansSub.isEnabled = debug
        rbYearPlansSub.isEnabled = debug
        scIsFileSizeSimulation.isEnabled = debug
        scIsSettingSub.isEnabled = debug
        scIsSettingSubDiscount.isEnabled = debug
        scIsShowSubRemoveAd.isEnabled = debug
        scIsSubLink2.isEnabled = debug

        // From here each switch gets its value before its listener, so restoring the stored state
        // does not itself run a change handler.
        scIsFileSizeSimulation.isChecked = IapRepo.getInstance(context).isIfss()
        scIsFileSizeSimulation.setOnCheckedChangeListener(SettingsCheckListener(context, 1))
        scIsSettingSub.isChecked = IapRepo.getInstance(context).isSshc()
        scIsSettingSub.setOnCheckedChangeListener(SwitchCheckListener(context, 1))
        scIsSettingSubDiscount.isChecked = IapRepo.getInstance(context).isYpd()
        scIsSettingSubDiscount.setOnCheckedChangeListener(ViewTypeCheckListener(context, 1))
        scIsShowSubRemoveAd.isChecked = IapRepo.getInstance(context).isSra()
        scIsShowSubRemoveAd.setOnCheckedChangeListener(SraToggleListener(context))
        scIsSubLink2.isChecked = IapRepo.getInstance(context).isSsl2()
        scIsSubLink2.setOnCheckedChangeListener(SL2ToggleListener(context))
        scIsSub.isChecked = IapRepo.getInstance(context).isSubscribed(true)
        scIsSub.setOnCheckedChangeListener(PlanCountListener(context))
        scIsSupportSub.isChecked = IapRepo.getInstance(context).isSd()
        scIsSupportSub.setOnCheckedChangeListener(SupportSubToggleListener(context, 1))

        // 4) Set the button click
        btDebugSubSuccess.setThrottledClickListener(600L, PurchaseTask(2, context, this))
        btDebugSubRepeat.setThrottledClickListener(600L, ActionHandler(2, context, this))
        btDebugSubCancel.setThrottledClickListener(600L, t_2(1, context, this))
        btDebugSubFail.setThrottledClickListener(600L, ClickHandler(2, context, this))

        findView<View>(2131363415).setThrottledClickListener(600L, SubscribeGuideClick(1, context, this))
        findView<View>(2131363416).setThrottledClickListener(600L, MelbeNoActions(1, context, this))
        findView<View>(2131363420).setThrottledClickListener(600L, TaggedLambda(this, 9))

        // 5) Simulate user toggles
        scIsSubNewUser.isChecked = IapRepo.getInstance(context).isNu()
        scIsSubNewUser.setOnCheckedChangeListener(NewUserToggleListener(context))

        // 6) The page style plan switch listener
        rbPlansSub.setOnCheckedChangeListener(MonthPlanChangeListener(context, this))
        // Button 1 when ServerConfig reports the main subscription, otherwise button 2.
        rbPlansSub.check(
            if (ServerConfig.getInstance().isMainSubscription(context))
                R.id.debug_sub_plans_RadioButton_1
            else
                R.id.debug_sub_plans_RadioButton_2
        )
        // Same order for the year plans: plan a when isSubPlan2 is true, else plan b, and
        // YearPlanChangeListener sees that initial check.
        rbYearPlansSub.setOnCheckedChangeListener(YearPlanChangeListener(context, this))
        rbYearPlansSub.check(
            if (ServerConfig.getInstance().isSubPlan2(context))
                R.id.switch_sub_plan_a
            else
                R.id.switch_sub_plan_b
        )

        // Check every entry whose text matches the stored file size plan
        rgFileSizePlan.setOnCheckedChangeListener(SfspChoiceListener(context, this))
        // Only TextView children are compared, which includes RadioButtons; for example an entry
        // whose text is " 1-2-0 " trims to "1-2-0" and matches the default plan.
        for (child in rgFileSizePlan.children) {
            if (child is TextView) {
                val text = child.text.toString().trim()
                val iapRepo = IapRepo.getInstance(context)
                // cachedOffer is filled lazily from "pds_sfsp", falling back to "1-2-0"; once set,
                // later children reuse the cached text without reading preferences again.
                if (iapRepo.cachedOffer == null) {
                    iapRepo.cachedOffer = AppPreferences.getInstance(iapRepo.context).getString("pds_sfsp", "1-2-0")
                }
                if (text == iapRepo.cachedOffer!!) {
                    // Because SfspChoiceListener is already attached, this check runs it; if
                    // several entries match, the group keeps only the last one, since a RadioGroup
                    // holds one selection.
                    rgFileSizePlan.check(child.id)
                }
            }
        }

        findView<View>(2131363419).setThrottledClickListener(600L, ViewClickHandler2(context, 12))
        findView<View>(2131363418).setThrottledClickListener(600L, DispatchFunction(1, context, this))
        findView<View>(2131363417).setThrottledClickListener(600L, MelbeNoBulkAction(1, context, this))

        // Show discount switch
        scIsShowDiscount.isChecked = DebugPrefs.getInstance(context).isDctEnabled()
        scIsShowDiscount.setOnCheckedChangeListener(DebugSwitchListener(context, 1))
    }

    /**
     * Does nothing when the fragment is not attached, because activity is then null.
     */
    fun finishActivity() {
        activity?.finish()
    }

    /**
     * All view setup happens in initData, so this override is left empty.
     */
    override fun initViews(context: FragmentActivity) {
        // nothing to do for now
    }
}
