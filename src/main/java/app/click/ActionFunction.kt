/*
 * Dispatches on kind to one single-argument callback: waiting on camera jobs, inserting a document
 * through a DAO, chaining two functions, setting a Boolean in two states, or removing a view from
 * a popup's parent. Target and extra are cast per kind, so each caller must pair the kind with
 * matching argument types or invoke throws ClassCastException.
 */
package app.click

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.sqlite.SQLiteConnection
import app.ellelor.AiDocumentDaoImpl2
import jobs.FinishCallback
import ai.file.model.AiDocument
import app.dialog.ResultPopupView

class ActionFunction(val kind: Int, val target: Any?, val extra: Any) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            // Kind 0 asks the camera logic to wait for its jobs, passing the FinishCallback held
            // in extra and false.
            0 -> {
                val ex = value as Throwable?
                (target as CameraActivityLogic).waitForJobs(
                    extra as FinishCallback, false
                )
                return Unit
            }
            1 -> {
                val connection = value as SQLiteConnection
                // Returns whatever the insert adapter returns for the document, so this kind gives
                // the DAO result rather than Unit.
                return (target as AiDocumentDaoImpl2).insertAdapter.insertDocument(
                    connection, extra as AiDocument
                )
            }
            2 -> {
                // Runs the optional first block, then the required second one
                val first = target as ((Any?) -> Any?)?
                if (first != null) {
                    first.invoke(value)
                }
                (extra as (Any?) -> Any?).invoke(value)
                return Unit
            }
            3 -> {
                val vastResult = value as Boolean
                val handler = (target as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.c_2) as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2
                // After these two assignments, the handler's A and the Compose state hold the same
                // Boolean.
                handler.A.value = vastResult
                (extra as MutableState<Boolean>).value = vastResult
                return Unit
            }
            else -> {
                val popup = target as ResultPopupView
                val container = extra as View
                val view = value as View
                try {
                    popup.parentView.removeView(container)
                } catch (e: Exception) {
                }
                return Unit
            }
        }
    }
}
