/*
 * Opens the PDF camera on the tapped MelbeNo's folder with this action's document type, then logs
 * analytics for the tap. The take is recorded before the launch. Two independent checks then run,
 * and each decides whether its own pair of events is sent, so both pairs, one or none may be
 * logged.
 */
package app.melbeno.listview

import ai.file.model.MelbeNo
import app.click.CameraActivityLogic
import app.ui2.BaseActivity
import app.util4.AnalyticsLogger
import app.util4.CameraTakeHelper
import document.ActionType
import document.AiDocumentType

/**
 * This is a Function2, so an instance can be passed wherever a (BaseActivity, MelbeNo) -> Unit is
 * expected.
 */
class CameraCreateAction(
    private val source: AiDocumentType
) : Function2<BaseActivity, MelbeNo, Unit> {

    override fun invoke(context: BaseActivity, melbeNo: MelbeNo) {
        CameraTakeHelper.recordCameraTake(context)

        // Launched before either check, so the camera opens even when neither check passes; only
        // the analytics depend on them.
        CameraActivityLogic.CameraLauncher.startPdfCamera(
            context,
            melbeNo.folderId,
            source,
            84
        )

        val actionType = ActionType.CREATE_NEW

        val canCreateFile = CameraTakeHelper.canSaveNewFile(context, actionType)

        if (canCreateFile) {
            AnalyticsLogger.logEvent(
                "docs_new_uv",
                "home_new_camera"
            )
            AnalyticsLogger.logEvent(
                "docs_new_uv",
                "docs_new_camera_show"
            )
        }

        if (CameraTakeHelper.canSaveCameraTake(context, actionType)) {
            AnalyticsLogger.logEvent(
                "docs_uv",
                "camera_click"
            )
            AnalyticsLogger.logEvent(
                "docs_uv",
                "docs_camera_show"
            )
        }
    }
}
