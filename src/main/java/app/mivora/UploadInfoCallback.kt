/*
 * Reads a reply's data object, fills the shared Params with its storage fields and resumes the
 * continuation with the URL-decoded upload_url; a parse or request error resumes it with a
 * failure.
 */
package app.mivora

import java.net.URLDecoder
import kotlin.coroutines.Continuation
import org.json.JSONObject

class UploadInfoCallback(
    val info: MivoRaTask.Params,
    val continuation: Continuation<String>
) : MivoRaTask.ResultCallback {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).getJSONObject("data")
            // The URL is read first, so a reply without upload_url changes none of the Params
            // fields.
            val url = URLDecoder.decode(data.getString("upload_url"), "UTF-8")
            info.bucket = data.getString("buck")
            info.pack = data.getString("pack")
            info.area = data.getString("area")
            info.addition = data.getString("add")
            info.other = data.getString("oth")
            continuation.resumeWith(Result.success(url))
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
