package subscribe

import android.content.Intent
import android.view.View
import app.ads2.BaseStatusBarActivity
import app.callbacks5.DefaultListener
import app.callbacks5.SubscriptionChangeObserver
import app.iap.BillingCatalog
import app.iap.IapRepo
import app.iap.StartPurchaseCoroutine
import iap.error.IapException
import kotlinx.coroutines.launch
import logging.Log2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.term.TermOfUseActivity

/**
 * Base of the paywalls. It shows the plan prices (from the store's product details, or the
 * catalog's fallback prices), starts purchases and restores, and hears the purchase results:
 * success or an already owned product ends the screen with [finishWithResult], a cancel offers
 * the recall once, an error is left to [onPurchaseError].
 */
abstract class BaseSubscribeActivity : BaseStatusBarActivity(), DefaultListener, SubscriptionChangeObserver {

    /** Set once the user takes the offer of the recall. */
    var upgradeClicked = false
    private var recallShown = false

    override fun initData() {
        val repo = IapRepo.getInstance(this)
        repo.addPurchaseListener(this)
        repo.addPurchaseTypeListener(this)
        // Restore (the merged app.details.menu.ActionDispatcher case 8) and the terms page
        // (app.ellelor.CaseFunction case 8).
        findViewById<View?>(R.id.tv_restore)?.setOnClickListener { restorePurchase() }
        findViewById<View?>(R.id.tv_terms)?.setOnClickListener {
            startActivity(Intent(this, TermOfUseActivity::class.java))
        }
        // Prices and eligibility come from the store; the fallback prices stand until it answers.
        repo.refreshProductDetails()
    }

    override fun onDestroy() {
        val repo = IapRepo.getInstance(this)
        repo.purchaseListeners.remove(this)
        repo.removePurchaseTypeListener(this)
        super.onDestroy()
    }

    /** 1 = subscription, 2 = remove ads. */
    open fun getPriceIndex(): Int = 1

    /** The plan bought when no free trial is offered. */
    open fun getBasePlanId(activity: BaseSubscribeActivity): String = "yearlybasic"

    /** The trial plan when the store offers it to this user, else the base plan. */
    open fun getFreeTrialPlanId(): String =
        if (isFreeTrialAvailable()) FREE_TRIAL_PLAN else getBasePlanId(this)

    /** The store lists only offers the user may take, so a listed trial is an available one. */
    open fun isFreeTrialAvailable(): Boolean =
        IapRepo.getInstance(this).hasPurchasedOffer(BillingCatalog.skuFor(getPriceIndex(), false), FREE_TRIAL_PLAN)

    open fun isDiscountEnabled(): Boolean = false

    fun isYearlyDiscountEligible(): Boolean =
        isDiscountEnabled() && IapRepo.getInstance(this).hasOfferTag(DISCOUNT_PLAN, getPriceIndex(), false)

    open fun shouldShowLoadingToast(): Boolean = true

    open fun hasActivePurchase(): Boolean = IapRepo.getInstance(this).isSubscribed(true)

    /**
     * The price line of the plan bought by the main button: "[trialDays]-day free trial, then
     * <price>/year" while a trial is offered, else "<price>/year".
     */
    fun buildPriceText(trialDays: String): String {
        val plan = getFreeTrialPlanId()
        val price = IapRepo.getInstance(this).getFormattedPrice(plan, getPriceIndex(), false)
        return if (plan == FREE_TRIAL_PLAN) getString(R.string.ads_trial_price, trialDays, price)
        else getString(R.string.ads_year_price, price)
    }

    fun startPurchase(offerTag: String) {
        Log2.log("Subscribe: start purchase $offerTag")
        val repo = IapRepo.getInstance(this)
        launch { StartPurchaseCoroutine(repo, getPriceIndex(), offerTag, false, this@BaseSubscribeActivity).run() }
    }

    /** Queries the owned purchases again; a paid one found ends the screen. */
    open fun restorePurchase() {
        IapRepo.getInstance(this).refreshProductDetails()
    }

    override fun onSubscriptionChanged() {
        if (hasActivePurchase() && !isFinishing) finishWithResult()
    }

    open fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    open fun finishWithCancel(isRecallRequest: Boolean) {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        finishWithCancel(recallShown)
    }

    open fun showRecallDialog() {
        recallShown = true
    }

    open fun onUpgradeClick() {
        upgradeClicked = true
        startPurchase(getFreeTrialPlanId())
    }

    open fun onRecallClose() {
        finishWithCancel(true)
    }

    abstract fun onRecallResult(isFreeRecall: Boolean)

    abstract fun onPurchaseError()

    // Purchase results, as IapRepo's listeners report them.
    /** Purchase cancelled: the screen stays open. */
    override fun onOpen() {
        Log2.log("Subscribe: purchase cancelled")
    }

    override fun onEvent(error: IapException) {
        Log2.log("Subscribe: purchase error " + error.errorCode)
        onPurchaseError()
    }

    /** Purchase done. */
    override fun onClose() {
        if (!isFinishing) finishWithResult()
    }

    /** The product was already owned. */
    override fun onReset() {
        if (!isFinishing) finishWithResult()
    }

    companion object {
        const val FREE_TRIAL_PLAN = "yearlyfreetrial3d"
        const val DISCOUNT_PLAN = "yearlydiscount"
    }
}
