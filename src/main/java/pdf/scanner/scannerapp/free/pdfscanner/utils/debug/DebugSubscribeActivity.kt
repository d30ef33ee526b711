/*
 * Drives a debug screen for subscription state. initData looks up the controls, shows values held
 * by IapRepo, ServerConfig and DebugPrefs, and then attaches change listeners and throttled click
 * handlers, each built from this activity. The master switch sb_is_debug_sub reflects isPbIod(),
 * and that same value decides whether the dependent switches and plan groups start out enabled.
 * Most view references are public lateinit fields that are assigned only in initData, so reading
 * one before initData runs throws UninitializedPropertyAccessException.
 */
package pdf.scanner.scannerapp.free.pdfscanner.utils.debug

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import app.ads2.BaseStatusBarActivity
import app.click.ActionClickHandler
import app.click.ActionDispatcher
import app.click.ClickActions
import app.click.DispatchClickHandler
import app.click.ViewActionHandler
import app.debug.ui.DctToggleListener
import app.debug.ui.FssToggleListener
import app.debug.ui.MonthPlanListener
import app.debug.ui.NuToggleListener
import app.debug.ui.QuantityToggleListener
import app.debug.ui.SdToggleListener
import app.debug.ui.SfspListener
import app.debug.ui.ShcToggleListener
import app.debug.ui.Sl2ToggleListener2
import app.debug.ui.SraToggleListener2
import app.debug.ui.SubscribeToggleListener
import app.debug.ui.YearPlanListener
import app.debug.ui.YpdToggleListener
import app.config2.ServerConfig
import app.iap.IapRepo
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import ai.document.actions.ActivityActionHandler
import ai.document.actions.ActivityClickAction
import guide.ViewClickAction
import engine.UiEventHandler8
import pdf.scanner.scannerapp.free.pdfscanner.R

class DebugSubscribeActivity : BaseStatusBarActivity() {

    companion object {}

    lateinit var rgFileSizePlan: RadioGroup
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

    override fun getLayoutId(): Int = R.layout.activity_subscribe_debug

    override fun initViews() {}

    override fun initData() {
        // Activity.requireViewById throws IllegalArgumentException when no view has the id, so
        // every id looked up here must exist in activity_subscribe_debug.
        scIsDebugSub = requireViewById(R.id.sb_is_debug_sub)
        scIsSub = requireViewById(R.id.sb_is_sub)
        scIsSupportSub = requireViewById(R.id.sb_is_support_sub)
        btDebugSubSuccess = requireViewById(R.id.bt_debug_sub_success)
        btDebugSubCancel = requireViewById(R.id.bt_debug_sub_cancel)
        btDebugSubFail = requireViewById(R.id.bt_debug_sub_fail)
        btDebugSubRepeat = requireViewById(R.id.bt_debug_sub_repeat)
        scIsSubNewUser = requireViewById(R.id.sb_is_sub_new_user)
        scIsShowSubRemoveAd = requireViewById(R.id.sb_is_show_sub_remove_ad)
        scIsSettingSub = requireViewById(R.id.sb_is_setting_sub)
        scIsSettingSubDiscount = requireViewById(R.id.sb_is_setting_sub_discount)
        scIsShowDiscount = requireViewById(R.id.sb_is_show_discount)
        scIsSubLink2 = requireViewById(R.id.sb_is_sub_link2)
        rbMonthSub = requireViewById(R.id.rb_plan_01_sub)
        rbPlansSub = requireViewById(R.id.rb_plans_sub)
        rbYearPlansSub = requireViewById(R.id.rb_year_plans_sub)
        rgFileSizePlan = requireViewById(R.id.rg_file_size_plans_sub)
        rbYearSub2 = requireViewById(R.id.rb_plan_02_sub)
        scIsFileSizeSimulation = requireViewById(R.id.sb_is_file_size_limit_simulation)
        // This listener is attached before the stored value is applied, and a CompoundButton only
        // notifies on a real state change. So when isPbIod() is true, the assignment that follows
        // calls SubscribeToggleListener once during setup. The other switches set isChecked first
        // and attach their listener second, so restoring their state stays silent.
        scIsDebugSub.setOnCheckedChangeListener(SubscribeToggleListener(this))
        val isDebugSub: Boolean = IapRepo.getInstance(this).isPbIod()
        scIsDebugSub.isChecked = isDebugSub
        // Only the dependent controls follow the master value here: the master switch, the
        // discount switch and the buttons stay enabled either way. For example, with isPbIod()
        // false, scIsSub and both plan groups start disabled.
        scIsSub.isEnabled = isDebugSub
        scIsSupportSub.isEnabled = isDebugSub
        scIsSubNewUser.isEnabled = isDebugSub
        rbPlansSub.isEnabled = isDebugSub
        rbYearPlansSub.isEnabled = isDebugSub
        scIsFileSizeSimulation.isEnabled = isDebugSub
        scIsSettingSub.isEnabled = isDebugSub
        scIsSettingSubDiscount.isEnabled = isDebugSub
        scIsShowSubRemoveAd.isEnabled = isDebugSub
        scIsSubLink2.isEnabled = isDebugSub
        scIsFileSizeSimulation.isChecked = IapRepo.getInstance(this).isIfss()
        scIsFileSizeSimulation.setOnCheckedChangeListener(FssToggleListener(this))
        scIsSettingSub.isChecked = IapRepo.getInstance(this).isSshc()
        scIsSettingSub.setOnCheckedChangeListener(ShcToggleListener(this))
        scIsSettingSubDiscount.isChecked = IapRepo.getInstance(this).isYpd()
        scIsSettingSubDiscount.setOnCheckedChangeListener(YpdToggleListener(this))
        scIsShowSubRemoveAd.isChecked = IapRepo.getInstance(this).isSra()
        scIsShowSubRemoveAd.setOnCheckedChangeListener(SraToggleListener2(this))
        scIsSubLink2.isChecked = IapRepo.getInstance(this).isSsl2()
        scIsSubLink2.setOnCheckedChangeListener(Sl2ToggleListener2(this))
        scIsSub.isChecked = IapRepo.getInstance(this).isSubscribed(true)
        scIsSub.setOnCheckedChangeListener(QuantityToggleListener(this))
        scIsSupportSub.isChecked = IapRepo.getInstance(this).isSd()
        scIsSupportSub.setOnCheckedChangeListener(SdToggleListener(this))
        // Each result button gets the throttle value 600 and a handler built from this activity
        // and a code. The repeat and cancel buttons use different handler classes with the same
        // code, 9.
        btDebugSubSuccess.setThrottledClickListener(600, ActionClickHandler(this, 7))
        btDebugSubRepeat.setThrottledClickListener(
            600,
            ClickActions(
                this, 9
            )
        )
        btDebugSubCancel.setThrottledClickListener(600, ActionDispatcher(this, 9))
        btDebugSubFail.setThrottledClickListener(600, ViewActionHandler(this, 8))
        // These buttons use the default throttle instead of an explicit 600. bt_year_toast and
        // bt_start_v2 below share the same handler type and code, 3.
        findViewById<View>(R.id.bt_year_toast).setDefaultThrottledClickListener(
            DispatchClickHandler(
                this, 3
            )
        )
        findViewById<View>(R.id.bt_year_dialog).setDefaultThrottledClickListener(
            ActivityClickAction(
                this, 3
            ),
        )
        findViewById<View>(R.id.bt_year_version2_show_layout).setDefaultThrottledClickListener(
            ActivityActionHandler(
                this, 7
            ),
        )
        scIsSubNewUser.isChecked = IapRepo.getInstance(this).isNu()
        scIsSubNewUser.setOnCheckedChangeListener(NuToggleListener(this))
        // As with the master switch, each plan group gets its listener before check() is called.
        // RadioGroup.check therefore reports the selection to MonthPlanListener, YearPlanListener
        // or SfspListener, unless that id was already checked.
        rbPlansSub.setOnCheckedChangeListener(MonthPlanListener(this))
        // If isMainSubscription returns false, rb_month_plan_02_sub is selected; if it returns
        // true, rb_plan_01_sub is selected. For the year group, isSubPlan2 false selects
        // rb_year_plan_01_sub and true selects rb_plan_02_sub.
        rbPlansSub.check(if (!ServerConfig.getInstance().isMainSubscription(this)) R.id.rb_month_plan_02_sub else R.id.rb_plan_01_sub)
        rbYearPlansSub.setOnCheckedChangeListener(YearPlanListener(this))
        rbYearPlansSub.check(if (!ServerConfig.getInstance().isSubPlan2(this)) R.id.rb_year_plan_01_sub else R.id.rb_plan_02_sub)
        rgFileSizePlan.setOnCheckedChangeListener(
            SfspListener(this)
        )
        // Check the option whose label matches the stored file size plan
        for (view in rgFileSizePlan.children) {
            // RadioButton is a TextView, so each option passes this test, while other child views
            // are skipped. Labels are trimmed before comparison, so a label with surrounding
            // spaces still matches. If several labels match, the last one checked wins; if none
            // matches, the group keeps the selection left by the earlier steps or the layout.
            if (view is TextView) {
                val label = view.text.toString().trim()
                if (label == IapRepo.getInstance(this).fileSizeLimitSubPlan) {
                    rgFileSizePlan.check(view.id)
                }
            }
        }
        findViewById<View>(R.id.bt_start_v2).setDefaultThrottledClickListener(DispatchClickHandler(this, 3))
        findViewById<View>(R.id.bt_back_v2).setDefaultThrottledClickListener(ViewClickAction(this, 8))
        findViewById<View>(R.id.bt_upgrade_v2).setDefaultThrottledClickListener(UiEventHandler8(this))
        // Unlike the switches above, this one reads its state from DebugPrefs rather than IapRepo
        // and is not gated by the master switch.
        scIsShowDiscount.isChecked = DebugPrefs.getInstance(this).isDctEnabled()
        scIsShowDiscount.setOnCheckedChangeListener(DctToggleListener(this))
    }
}
