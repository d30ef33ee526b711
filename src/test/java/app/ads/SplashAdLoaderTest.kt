/*
 * Runs the splash interstitial loader where no ad fills. Checks that the failure callback fires,
 * the loader stops loading, and every show path declines without marking an ad as shown.
 */
package app.ads

import ads.InterstitialAdHolder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdLoaderTest {

    @Test
    fun unfilledSplashAdLetsTheAppGoOnWithoutIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val loader = SplashAdLoader.getInstance()
        var failed = false
        loader.onLoadCallback = object : InterstitialAdHolder.LoadCallback {
            override fun onAdLoaded() {}
            override fun onAdLoadFailed() { failed = true }
        }
        loader.loadAd(activity)
        // One idle pass can leave follow-up messages posted by the callbacks it ran; ten passes
        // let such a chain finish before the asserts.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle() }
        // Every source of the placement answered "no fill".
        assertTrue(failed)
        assertFalse(loader.isLoading)
        assertFalse(loader.isAdReady(activity))
        assertFalse(DialogLauncher.canShow(activity))
        var shown: Boolean? = null
        assertFalse(DialogLauncher.showDefault(activity, object : InterstitialAdHolder.ShowResultCallback {
            override fun onResult(result: Boolean) { shown = result }
        }, null, 8))
        // shown!! also proves that showDefault called its callback, with false, before the assert.
        assertFalse(shown!!)
        assertFalse(loader.adShown)
    }
}
