/*
 * Runs MivoRaTask against a local MivoRaServer, pointed to by the server_url preference that
 * startServer writes before each test. One test saves a grey crop image for a page, obtains a task
 * from NetTaskRegistry and waits up to twenty seconds for the result bitmap, which must also leave
 * an auto-filter image on disk. The other posts straight to get_result and expects the error
 * callback. stopServer cancels the registered tasks and then stops the server.
 */
package app.mivora

import ai.file.model.AiFile
import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import mivoraserver.MivoRaServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MivoRaTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: MivoRaServer

    @Before
    fun startServer() {
        // Port 0 lets the server take a free port; baseUrl then carries the one it got.
        server = MivoRaServer(0, File(context.cacheDir, "mivora-server"))
        server.start()
        // commit writes the URL synchronously, so it is stored before any task reads the
        // preference.
        context.getSharedPreferences("mivora", 0).edit().putString("server_url", server.baseUrl).commit()
    }

    @After
    fun stopServer() {
        NetTaskRegistry.cancelAll()
        server.stop()
    }

    @Test
    fun pageGoesThroughUploadStartPollAndDownload() = runBlocking {
        val page = AiFile(dirPath = "pdf_file/root_f/d1", fileName = "p1", lastEditTime = 1L)
        // The page's directory must exist before the crop JPEG is written into it.
        File(page.getFilePath(context)).mkdirs()
        val crop = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(120, 120, 120)) }
        FileOutputStream(page.getCropImagePath(context)).use { crop.compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // The task is obtained for the crop's path and this page.
        val task = NetTaskRegistry.obtainTask(context, page.getCropImagePath(context), page)
        val result = withTimeout(20_000) { task.awaitBitmap(null) }

        assertNotNull(result)
        assertTrue(page.hasAutoFilterImage(context))
        assertEquals(7, task.getStatus())
    }

    @Test
    fun replyThatIsNotEncryptedForThisAppFails() {
        var error: Throwable? = null
        val page = AiFile(dirPath = "d", fileName = "p2")
        val task = MivoRaTask(context, "r1", page)
        val latch = java.util.concurrent.CountDownLatch(1)
        // get_result for a name that was never started answers 400
        task.postJson(server.baseUrl + "/api/v1/image/get_result", "{\"unique_name\":\"none.jpg\"}",
            object : MivoRaTask.ResultCallback {
                override fun onSuccess(result: String) = latch.countDown()
                override fun onError(error2: Throwable) { error = error2; latch.countDown() }
            })
        // The latch blocks until either callback runs, for at most ten seconds; if neither runs,
        // error stays null and the assertion fails.
        latch.await(10, java.util.concurrent.TimeUnit.SECONDS)
        assertNotNull(error)
    }
}
