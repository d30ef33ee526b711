/*
 * Copies the storage fields from a reply's data object into the shared Params and then resumes the
 * continuation with true; a parse error or request error resumes it with a failure.
 */
package app.mivora

import kotlin.coroutines.Continuation
import org.json.JSONObject

class StorageInfoCallback(
    val info: MivoRaTask.Params,
    val continuation: Continuation<Boolean>
) : MivoRaTask.ResultCallback {
    override fun onSuccess(response: String) {
        try {
            val data = JSONObject(response).getJSONObject("data")
            info.bucket = data.getString("buck")
            info.pack = data.getString("pack")
            info.area = data.getString("area")
            info.addition = data.getString("add")
            // Fields are written one by one, so a key missing partway leaves the earlier fields
            // already set.
            info.other = data.getString("oth")
            continuation.resumeWith(Result.success(true))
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
