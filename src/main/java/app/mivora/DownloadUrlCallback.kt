/*
 * Turns a server reply into the result of a suspended download-URL request: a reply carrying
 * download_url resumes the continuation with the URL-decoded value paired with 0, and any other
 * reply or error resumes it with a failure.
 */
package app.mivora

import java.io.IOException
import java.net.URLDecoder
import kotlin.coroutines.Continuation
import org.json.JSONObject

class DownloadUrlCallback(
    val continuation: Continuation<Pair<String, Int>>
) : MivoRaTask.ResultCallback {
    override fun onSuccess(response: String) {
        try {
            // The text check is case-sensitive and runs before parsing; without the key, the whole
            // reply becomes the IOException message.
            if (response.contains("download_url", false)) {
                val urlStr = JSONObject(response).getJSONObject("data").getString("download_url")
                continuation.resumeWith(
                    Result.success(
                        Pair(if (urlStr.isNullOrEmpty()) "" else URLDecoder.decode(urlStr, "UTF-8"), 0)
                    )
                )
            } else {
                continuation.resumeWith(Result.failure(IOException(response)))
            }
        } catch (err: Throwable) {
            err.printStackTrace()
            continuation.resumeWith(Result.failure(err))
        }
    }

    override fun onError(err: Throwable) {
        err.printStackTrace()
        continuation.resumeWith(Result.failure(err))
    }
}
