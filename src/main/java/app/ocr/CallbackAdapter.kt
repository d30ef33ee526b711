package app.ocr

import activityresult.ActivityResult
import activityresult.ConnectionCallbacks
import android.os.Bundle
import app.ocr2.OcrResult
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.internal.play_billing.zzc
import ocr.OcrCallback

/**
 * Each override casts delegate to the type it needs, so a mismatched delegate throws
 * ClassCastException.
 */
class CallbackAdapter(
    val delegate: Any,
) : OcrCallback,
    zabz,
    ConnectionCallbacks {
    override fun onResult(ocrResult: OcrResult) {
        (this.delegate as BaseOCRActivity).updateAiFileInfo(ocrResult)
    }

    override fun onError(error: Throwable) {
        // Errors are ignored here.
    }

    override fun onDialogResult(activityResult: Any) {
        val result = activityResult as ActivityResult
        val act = delegate as ProxyBillingActivityV2
        val intent = result.b
        val responseCodeIntValue = zzc.zzi(intent, "ProxyBillingActivityV2").a

        val resultReceiver = act.e
        // The receiver gets the response code before the activity finishes; this step is skipped
        // when no receiver is set.
        if (resultReceiver != null) {
            resultReceiver.send(responseCodeIntValue, intent?.extras)
        }

        // Logs only when the result code is not -1 (Activity.RESULT_OK) or the response code is
        // nonzero.
        if (result.a != -1 || responseCodeIntValue != 0) {
            zzc.zzo(
                "ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + result.a +
                    " and billing's responseCode: " + responseCodeIntValue,
            )
        }
        // Reached on every path, logged or not.
        act.finish()
    }

    override fun b(bundle: Bundle?) {
        val apiClient = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = apiClient.m
        val lock2 = apiClient.m
        // lock and lock2 read the same field, so each path releases the lock taken here.
        lock.lock()
        try {
            apiClient.k = ConnectionResult.RESULT_SUCCESS
            com.google.android.gms.common.api.internal.a_2.m(apiClient)
            lock2.unlock()
        } catch (th: Throwable) {
            lock2.unlock()
            throw th
        }
    }

    override fun d(i: Int, flag: Boolean) {
        val apiClient = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = apiClient.m
        val lock2 = apiClient.m
        lock.lock()
        try {
            // When l is set, clear it, forward to b and reset k and j; otherwise set l and notify
            // d.
            if (apiClient.l) {
                apiClient.l = false
                val innerClient = apiClient.b
                innerClient.d(i, flag)
                apiClient.k = null
                apiClient.j = null
                lock2.unlock()
                return
            }
            apiClient.l = true
            apiClient.d.onConnectionSuspended(i)
            lock2.unlock()
        } catch (th: Throwable) {
            lock2.unlock()
            throw th
        }
    }

    override fun e(connectionResult: ConnectionResult) {
        val apiClient = delegate as com.google.android.gms.common.api.internal.a_2
        val lock = apiClient.m
        val lock2 = apiClient.m
        lock.lock()
        try {
            // Stores the given result before calling a_2.m while the lock is held.
            apiClient.k = connectionResult
            com.google.android.gms.common.api.internal.a_2.m(apiClient)
            lock2.unlock()
        } catch (th: Throwable) {
            lock2.unlock()
            throw th
        }
    }
}
