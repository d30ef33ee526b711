package app.iap

import android.os.Looper
import app.billing.BillingClientManager
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf
import r4.c_2
import r4.g_2

/** Store set-up shared by the billing tests: what the Play Billing stand-in answers. */
object BillingTestSupport {

    fun reset() {
        c_2.PRODUCTS.clear()
        c_2.OWNED.clear()
        IapRepo.instance = null
        BillingClientManager.instance = null
    }

    /** The premium subscription with a yearly trial offer and the yearly base plan. */
    fun premiumProduct(): g_2 = g_2(
        "anyscanner_premium", "subs",
        listOf(
            g_2.d_2("trial-token", g_2.c_2(listOf(g_2.b_2("Free", 0L), g_2.b_2("US$29.99", 29_990_000L))), listOf("yearlyfreetrial3d")),
            g_2.d_2("base-token", g_2.c_2(listOf(g_2.b_2("US$29.99", 29_990_000L))), listOf("yearlybasic"))
        ),
        null
    )

    fun ownedPremium(): Purchase = Purchase(listOf("anyscanner_premium"), Purchase.PURCHASED, "token-1")

    /** Runs the main looper until [job] is done (the stand-in answers on the main thread). */
    fun await(job: Job) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        check(job.isCompleted) { "billing job did not finish" }
    }
}
