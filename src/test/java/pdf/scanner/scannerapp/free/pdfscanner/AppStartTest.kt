/*
 * Drives the app from its launcher entry through each activity it starts, and checks where a
 * first-run user, a returning user and a user with a published update sheet end up.
 * startFromLauncher builds the launcher activity, then repeatedly idles the main looper and
 * follows the next started activity until none is started or ten hops are done, and save draws the
 * final screen to a PNG. The tests share process-wide settings, so they rely on name order:
 * firstRunShowsGuide runs before returningUserReachesHome, which runs before the update-sheet
 * test.
 */
package pdf.scanner.scannerapp.free.pdfscanner

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.data.AppSettings
import java.io.File
import java.io.FileOutputStream
import app.upgrade.UpgradeDialog
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import pdf.scanner.scannerapp.free.pdfscanner.drive.idleUntil
import pdf.scanner.scannerapp.free.pdfscanner.guide.SplashActivity
import premium.upgrade.ConfigManager
import upgrade.preloadedSheet
import java.time.Duration

/**
 * Starts the app the way the launcher does: the manifest's MAIN/LAUNCHER activity, then every
 * activity the app starts from there, until one stays up. Saves a picture of that screen under the
 * folder named by the system property "app.start.png.dir" (default target-dir/app-start).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The app keeps its settings in process-wide singletons, as on a device: the first run comes first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class AppStartTest {

    @Test
    fun returningUserReachesHome() {
        // resetShowGuide is called before launching so that the chain stops on MainActivity
        // instead of the guide screen reached in the first-run test.
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).resetShowGuide()
        val screen = startFromLauncher("returning-user")
        assertEquals(MainActivity::class.java, screen.javaClass)
    }

    @Test
    fun firstRunShowsGuide() {
        val screen = startFromLauncher("first-run")
        assertEquals("pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity", screen.javaClass.name)
    }

    @Test
    fun updateSheetPublishedForThisVersionShowsOnHome() {
        val app = RuntimeEnvironment.getApplication()
        AppSettings.getInstance(app).resetShowGuide()
        // A static file server publishes the sheet of this version, offering the next one.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        // Port 0 lets the system pick a free port, read back later through server.address.port; a
        // backlog of 0 uses the default.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Only the path of this exact version code is served, so a request built from any other
        // version gets a 404; the body offers version + 1, so code 41 would be offered 42.
        server.createContext("/appself/${app.packageName}/$version.json") { exchange ->
            val body = """{"abGroup":"A","versionName":"9.0","versionCode":${version + 1}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Where PDFApplication points the sheet address from the update_server setting.
            ConfigManager.getInstance().options.baseUrl = "http://localhost:${server.address.port}/appself/${app.packageName}/"
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Waits until the splash has loaded the sheet into the global preloadedSheet, then
            // advances the looper clock by ten seconds so the splash's delayed work runs and it
            // starts its next activity.
            idleUntil { preloadedSheet != null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            // MainActivity is built from the intent the splash started, so it receives whatever
            // extras the splash put on it.
            Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
            idleUntil { ShadowDialog.getLatestDialog() is UpgradeDialog }
        } finally {
            server.stop(0)
            // preloadedSheet is a global, so it is cleared here, even after a failed assertion, so
            // that later tests in the process start without a sheet.
            preloadedSheet = null
        }
    }

    private fun startFromLauncher(name: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if no MAIN/LAUNCHER activity is declared for the package; with several,
        // the first in query order is taken.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(info.name) as Class<Activity>
        var activity: Activity = Robolectric.buildActivity(launcher, launch.setClassName(app, info.name)).setup().get()
        // At most ten hops: each round idles the main looper twice with ten-second spans so
        // delayed posts run too, and returns at the first activity that started nothing; if the
        // chain is longer, the last activity built is saved as it is.
        repeat(10) {
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            val next = shadowOf(activity).nextStartedActivity ?: return save(activity, name)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
        }
        return save(activity, name)
    }

    private fun save(activity: Activity, name: String): Activity {
        shadowOf(Looper.getMainLooper()).idle()
        val root: View = activity.window.decorView
        // The decor view is measured and laid out at exactly 480 x 800 so that it fills the bitmap
        // of the same size before drawing.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative default resolves against the working directory of the test process; mkdirs
        // leaves an existing folder as it is. PNG is lossless, so the quality value of 100 has no
        // effect.
        val dir = File(System.getProperty("app.start.png.dir") ?: "target/app-start")
        dir.mkdirs()
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return activity
    }
}
