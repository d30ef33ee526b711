/*
 * Runs one AI-filter request for an AiFile and hands the resulting Bitmap to every coroutine
 * waiting on it. awaitBitmap queues each caller as a listener, and only the first caller while
 * nothing is processing starts NetRequestStartCoroutine on a background dispatcher. The network
 * helpers (getUploadUrl, startProcess, fetchResult) each send one encrypted JSON body through
 * postJson and suspend until a ResultCallback resumes them. pollResult repeats fetchResult with
 * growing delays until a non-empty result arrives or a timeout passes. Waiters are released
 * through deliverBitmap or cancelListeners, and cancel() shares the instance lock with awaitBitmap
 * so the two cannot interleave.
 */
package app.mivora

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import app.time.MonotonicClock
import ai.file.model.AiFile
import app.ai.document.createTempCropFile
import app.ai.document.resizeAiDocumentWidth
import app.bitmap.BitmapUtil
import app.config2.ServerConfig
import app.log.ErrorLogger
import app.util4.CryptoUtil
import android.content.Context
import pdf.scanner.scannerapp.free.pdfscanner.R
import android.graphics.Bitmap
import android.os.Build
import com.google.android.gms.common.images.Size
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.TimeZone

/**
 * 代表一次 AI 过滤请求
 * 包含状态、网络请求、结果轮询、结果缓存等逻辑
 */
class MivoRaTask(
    val context: Context,
    val requestId: String,
    val aiFile: AiFile,
) {

    /**
     * Set to 1 once prepareImageFile has written the image and to 8 by cancel(); volatile so
     * getStatus reads the latest value from any thread.
     */
    @Volatile
    var state: Int = 0
    /**
     * Once true, awaitBitmap cancels new waiters at once and checkCanceled throws; it is never
     * reset here.
     */
    @Volatile
    var canceled: Boolean = false
    /**
     * Counts polls in pollResult and is kept across calls; above 1, pollResult fetches right away
     * instead of waiting for its first delay.
     */
    var retryCount: Int = 0
    /**
     * Guards that only one run is launched: awaitBitmap sets it under the instance lock, and
     * cancel() clears it.
     */
    @Volatile
    var processing: Boolean = false
    /**
     * Cancelled by cancel() when set.
     */
    var job: Job? = null
    var waitCount: Int = 0
    var errorCount: Int = 0
    /**
     * Points at the JPEG written by prepareImageFile.
     */
    var resultFile: File? = null
    /**
     * Dropped by cancel() so it no longer holds a queued action.
     */
    var pendingResult: (() -> Unit)? = null
    var status: Pair<String, Int> = Pair("", 0)
    /**
     * One shared client taken from NetTaskRegistry, used for every call this task makes.
     */
    val httpClient = NetTaskRegistry.client
    /**
     * Continuations suspended in awaitBitmap. The synchronized list locks on itself, so the
     * snapshot-and-clear blocks in deliverBitmap and cancelListeners are atomic with respect to
     * add().
     */
    val listeners: MutableList<CancellableContinuation<Bitmap?>> = Collections.synchronizedList(mutableListOf())
    var timeoutCount: Int = 0
    val isCanceled: Boolean get() = canceled

    fun getStatus(): Int = state
    val params: Params = Params()

    private companion object {
        /** The AI-filter server: the "server_url" setting, else the mivora_server_url resource. */
        fun serverUrl(context: Context): String =
            context.getSharedPreferences("mivora", Context.MODE_PRIVATE).getString("server_url", null)
                ?: context.getString(R.string.mivora_server_url)

        // Wraps the encrypted payload as "data" in a form with device fields. Package dots become
        // underscores, for example "a.b.c" becomes "a_b_c".
        fun buildRequestParams(context: Context, data: String): FormBody {
            val builder = FormBody.Builder()
            builder.add("pkg", context.getPackageName().replace(".", "_"))
            builder.add("data", data)

            // Stays 0 if the package lookup fails, so the form then carries "0".
            var versionCode = 0L
            try {
                val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                // API 28 and later expose the long version code; older releases only have the
                // deprecated int field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode()
                } else {
                    @Suppress("DEPRECATION")
                    versionCode = packageInfo.versionCode.toLong()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            builder.add("version", "$versionCode")
            builder.add("modetype", "1")
            val model = Build.BRAND + " " + Build.MODEL
            builder.add("model", model)
            builder.add("os_version", Build.VERSION.RELEASE)

            val displayMetrics = context.getResources().getDisplayMetrics()
            // Produces a string such as "1080x2340" from the current display metrics.
            val screenDpiString = "" + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels
            builder.add("screen_px", screenDpiString)
            builder.add("screen_dp", screenDpiString)

            // Uses the first configured locale, giving values such as "en-US"; a locale with no
            // country gives "en-".
            val locale: Locale = context.getResources().getConfiguration().locales.get(0)
            val localeString = locale.language + "-" + locale.country
            builder.add("app_lan", localeString)
            builder.add("device_lan", localeString)

            val timeZone = TimeZone.getDefault()
            // Passing false asks for the standard-time name, so the value stays the same across
            // daylight-saving changes.
            val shortName = timeZone.getDisplayName(false, TimeZone.SHORT)
            builder.add("timezone", shortName)

            return builder.build()
        }
    }

    /**
     * Links postJson to the suspending helpers. onSuccess receives the whole decrypted JSON
     * string, whose "code" field was 200.
     */
    interface ResultCallback {
        fun onSuccess(result: String)
        fun onError(error: Throwable)
    }

    /**
     * The fields are sent by startProcess and fetchResult under the short keys buck, pack, area,
     * add and oth; an unset field is sent as an empty string.
     */
    class Params {
        var bucket: String = ""
        var pack: String = ""
        var area: String = ""
        var addition: String = ""
        var other: String = ""
    }

    /**
     * pair.first is the URL and the Int is not read. Any non-2xx status or missing body throws,
     * and the outer catch passes that exception to the caller.
     */
    suspend fun downloadFile(pair: Pair<String, Int>, file: File): Boolean {
        return suspendCancellableCoroutine { continuation ->
            try {
                val request = Request.Builder().url(pair.first).get().build()
                val response = httpClient.newCall(request).execute()
                response.use {
                    val body = response.body
                    if (response.code !in 200..299 || body == null) {
                        throw IOException("Unexpected DownloadFromS3 code ${response.code}")
                    }
                    try {
                        // bytes() holds the whole body in memory, then writes it in one call.
                        body.use {
                            FileOutputStream(file).use { stream ->
                                stream.write(body.bytes())
                                stream.flush()
                                stream.close()
                            }
                        }
                        // Succeeds only if the file exists and is non-empty; an empty download
                        // fails even with a 2xx status.
                        if (file.exists() && file.length() > 0L) {
                            continuation.resume(true)
                        } else {
                            continuation.resumeWithException(IOException("download result error null"))
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // Any write failure reaches the caller as this generic IOException,
                        // without the original cause.
                        continuation.resumeWithException(IOException("download result error"))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                continuation.resumeWithException(e)
            }
        }
    }

    suspend fun prepareImageFile(): File {
        // Builds the path from the auto-filter dir and requestId, for example <dir>/req42.jpg, so
        // each request owns its own file.
        val filePath = aiFile.getAutoFilterDir(context) + "/" + requestId + ".jpg"
        val file = File(filePath)
        val parent = file.parentFile
        if (parent != null && !parent.exists()) {
            parent.mkdirs()
        }
        // An empty file is created first so both branches below write into an existing path.
        if (!file.exists()) {
            file.createNewFile()
        }
        // With no crop image, the crop step writes the file on the IO dispatcher. Otherwise the
        // resized bitmap is saved as JPEG at quality 75 on the caller's dispatcher.
        if (!aiFile.hasCropImage(context)) {
            withContext(Dispatchers.IO) {
                aiFile.createTempCropFile(context, file)
            }
            resultFile = file
            state = 1
            return file
        }
        val bitmapUtil = BitmapUtil
        val bitmap = resizeAiDocumentWidth(aiFile, context)
        val absolutePath = file.absolutePath
        bitmapUtil.toJpg(bitmap, absolutePath, 75)
        resultFile = file
        state = 1
        return file
    }

    /**
     * Snapshots and clears the listeners under the lock, then resumes outside it. Each waiter is
     * resumed at most once, and callbacks never run while the lock is held.
     */
    fun deliverBitmap(bitmap: Bitmap?) {
        var currentListeners: MutableList<CancellableContinuation<Bitmap?>>
        synchronized(listeners) {
            currentListeners = ArrayList(listeners)
            listeners.clear()
        }
        for (continuation in currentListeners) {
            // Skips waiters that are already cancelled or completed.
            if (continuation.isActive) {
                continuation.resume(bitmap)
            }
        }
    }

    /**
     * Posts {"unique_name": file name} to the server. The coroutine stays suspended until
     * UploadInfoCallback resumes it; it cannot be cancelled while waiting.
     */
    suspend fun getUploadUrl(file: File, params: Params): String {
        return suspendCoroutine { continuation ->
            val json = JSONObject().put("unique_name", file.name).toString()
            postJson(
                serverUrl(context) + "/api/v1/image/get_upload_url_by_unique_name",
                json,
                UploadInfoCallback(params, continuation)
            )
        }
    }

    /**
     * Sends the file name plus every Params field so the server can start work on the uploaded
     * image.
     */
    suspend fun startProcess(file: File, params: Params): Boolean {
        return suspendCoroutine { continuation ->
            val jsonObject = JSONObject()
            jsonObject.put("unique_name", file.name)
            jsonObject.put("buck", params.bucket)
            jsonObject.put("pack", params.pack)
            jsonObject.put("area", params.area)
            jsonObject.put("add", params.addition)
            jsonObject.put("oth", params.other)
            val json = jsonObject.toString()
            postJson(
                serverUrl(context) + "/api/v1/image/start_process",
                json,
                StorageInfoCallback(params, continuation)
            )
        }
    }

    /**
     * Sends the file as a PUT of image/jpeg to the given URL. A missing or empty file fails with
     * IllegalArgumentException before any network call.
     */
    suspend fun uploadFile(url: String, file: File): Boolean {
        return suspendCoroutine { continuation ->
            if (file.exists() && file.length() != 0L) {
                try {
                    val body = file.asRequestBody("image/jpeg".toMediaType())
                    val request = Request.Builder().url(url).put(body).build()
                    httpClient.newCall(request).enqueue(ResponseCallback(continuation))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    continuation.resumeWithException(e)
                }
            } else {
                continuation.resumeWithException(IllegalArgumentException("file not exist"))
            }
        }
    }

    /**
     * Sends the same JSON body as startProcess to the result endpoint; DownloadUrlCallback
     * supplies the returned pair.
     */
    suspend fun fetchResult(file: File, params: Params): Pair<String, Int> {
        return suspendCoroutine { continuation ->
            val jsonObject = JSONObject()
            jsonObject.put("unique_name", file.name)
            jsonObject.put("buck", params.bucket)
            jsonObject.put("pack", params.pack)
            jsonObject.put("area", params.area)
            jsonObject.put("add", params.addition)
            jsonObject.put("oth", params.other)
            val json = jsonObject.toString()
            postJson(
                serverUrl(context) + "/api/v1/image/get_result",
                json,
                DownloadUrlCallback(continuation)
            )
        }
    }

    /**
     * Returns the first pair whose String is non-empty, or throws IOException("queryTimeout").
     * Exceptions from fetchResult pass straight up.
     */
    suspend fun pollResult(file: File, params: Params): Pair<String, Int> {
        val startTime = MonotonicClock.nowMillis()
        var pair = Pair("", 0)
        if (retryCount > 1) {
            pair = fetchResult(file, params)
        }
        // Defaults to 24000 ms. The server config string replaces it when it parses as a Long; on
        // a parse failure the error is logged and the default is kept.
        var timeout = 24_000L
        val outTime = ServerConfig.getInstance().mivoRaOutTime
        if (outTime.isNotEmpty()) {
            try {
                timeout = outTime.toLong()
            } catch (ex: Exception) {
                ErrorLogger.logError("gictcf", ex)
            }
        }
        while (true) {
            if (pair.first.isEmpty()) {
                val now = MonotonicClock.nowMillis()
                val elapsed = now - startTime
                // elapsed is checked before the delay and the fetch, so the last fetch can finish
                // after the timeout; its result is still returned when non-empty.
                if (elapsed <= timeout) {
                    // 轮询间隔随已耗时逐步调整，超过 60 秒不再查询
                    val delayMs: Long? = when {
                        // With the default timeout, the waits go 800 ms once, then 400 ms steps up
                        // to 3 s, 1 s steps up to 6 s, 2 s steps up to 15 s, then 4 s steps until
                        // elapsed passes 24000 and the loop throws.
                        elapsed < 800 -> 800L
                        elapsed in 800..2999 -> 400L
                        elapsed in 3_000..5999 -> 1000L
                        elapsed in 6_000..14_999 -> 2000L
                        elapsed in 15_000..29_999 -> 4000L
                        elapsed >= 30_000 && elapsed < 60_000 -> 8000L
                        else -> null
                    }
                    if (delayMs != null) {
                        delay(delayMs)
                        retryCount++
                        pair = fetchResult(file, params)
                        continue
                    }
                }
            }
            if (pair.first.isEmpty()) {
                throw IOException("queryTimeout")
            }
            return pair
        }
    }

    /**
     * Lets running code stop by throwing the coroutine CancellationException once cancel() has
     * run.
     */
    fun checkCanceled() {
        if (canceled) {
            throw CancellationException("AI filter request canceled")
        }
    }

    /**
     * Uses the same snapshot-and-clear as deliverBitmap, but cancels each waiter instead, so their
     * awaitBitmap calls throw.
     */
    fun cancelListeners() {
        var currentListeners: MutableList<CancellableContinuation<Bitmap?>>
        synchronized(listeners) {
            currentListeners = ArrayList(listeners)
            listeners.clear()
        }
        for (continuation in currentListeners) {
            if (continuation.isActive) {
                continuation.cancel(CancellationException("AI filter request canceled"))
            }
        }
    }

    /**
     * Locks the same monitor as awaitBitmap, so a new waiter either sees canceled and is cancelled
     * at once, or is already queued and gets cancelled here.
     */
    @Synchronized
    fun cancel() {
        canceled = true
        state = 8
        pendingResult = null
        job?.cancel(null)
        processing = false
        cancelListeners()
    }

    fun hasCachedFile(): Boolean {
        // Checks the final auto-filter image path, not the upload JPEG from prepareImageFile; a
        // zero-length file does not count.
        val file = File(aiFile.getAutoFilterImagePath(context))
        return file.exists() && file.length() > 0L
    }

    /**
     * Encrypts the JSON, wraps it with buildRequestParams and posts it asynchronously. Callbacks
     * run on the HTTP client's thread. A null from encrypt fails the !! check, and that error goes
     * to onError.
     */
    fun postJson(url: String, json: String, callback: ResultCallback) {
        try {
            val encrypted = CryptoUtil.encrypt(context, json)!!
            val formBody = buildRequestParams(context, encrypted)
            val request = Request.Builder().url(url).post(formBody).build()
            httpClient.newCall(request).enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        callback.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val body = response.body
                        // Only HTTP 200 with a body is decrypted. Decrypt, parse or missing-"code"
                        // failures go to onError through the catch below.
                        if (body != null && response.code == 200) {
                            try {
                                val encryptedResponse = body.string()
                                val decrypted = CryptoUtil.decrypt(context, encryptedResponse)
                                val code = JSONObject(decrypted).getInt("code")
                                // The decrypted JSON carries its own "code"; any value other than
                                // 200 counts as a failure even when HTTP returned 200.
                                if (code != 200) {
                                    callback.onError(IOException("Unexpected code $code"))
                                } else {
                                    callback.onSuccess(decrypted)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                callback.onError(e)
                            }
                        } else {
                            // Closes the unread response so its connection is released before
                            // reporting the error.
                            response.close()
                            callback.onError(IOException("response error ${response.code} ${response.message}"))
                        }
                    }
                }
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onError(e)
        }
    }

    /**
     * Renamed on the JVM because the state property already generates a setState(Int) setter with
     * the same signature.
     */
    @JvmName("applyState")
    fun setState(newState: Int) {
        state = newState
    }

    /**
     * Suspends until deliverBitmap or cancelListeners releases this caller. Concurrent callers
     * share one run, and size is passed only to the run this call starts.
     */
    suspend fun awaitBitmap(size: Size?): Bitmap? {
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(CancelHandler(this, continuation))
            var shouldStart = false
            // Checking canceled, queuing and claiming processing happen under one lock, so a
            // concurrent cancel() or second caller cannot start a second run.
            synchronized(this) {
                if (canceled) {
                    continuation.cancel(CancellationException("AI filter request canceled"))
                } else {
                    listeners.add(continuation)
                    if (!processing) {
                        processing = true
                        shouldStart = true
                    }
                }
            }
            // Launched outside the lock so the new coroutine never runs while the monitor is held.
            if (shouldStart) {
                GlobalScope.launch(Dispatchers.Default) {
                    with(NetRequestStartCoroutine(this@MivoRaTask, size)) { run() }
                }
            }
        }
    }
}

/** Wall-clock milliseconds that never repeat or go back (the page edit-time clock). */
internal fun currentTimeMillisMonotonic(): Long = MonotonicClock.nowMillis()
