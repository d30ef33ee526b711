/*
 * Dispatches view clicks by the action id fixed at construction, each branch casting target and p
 * to the types it needs and throwing on a mismatch. The branches cover starting the adjust-filter
 * flow, ending batch edit, and a backup-method popup. They also cover the filter adjust panel,
 * permission-setting shortcuts, clearing signature selection, and a settings view's visibility.
 * Every branch except 7 returns Unit, and branch 7 returns its delegate's result.
 */
package ai.document.actions

import app.util4.AnalyticsLogger
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import app.actions.BackupMethodAutoClickListener
import app.actions.BackupMethodManualClickListener
import app.ui.dialog.CameraSettingsDialog
import document.CaptureMode as CaptureModeHolder
import com.inmobi.media.B6_2
import com.inmobi.media.t2_2
import app.data.AccountCache
import app.data.AppSettings
import analytics.EventLogger
import app.ui.listener.BottomFilterDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.permission.MediaPermissions
import app.language.AppPreferences
import app.setting.sync.SettingFragment
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncBackupActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.permission.activity.StoragePermissionToSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureActivity

class ViewClickHandler(@JvmField val target: Any, @JvmField val actionId: Int) : Function1<Any, Any> {

    override fun invoke(p: Any): Any {
        when (actionId) {
            0 -> {
                val View = p as View

                var thiz = target as AiFileListActivity
                val action = ClickAdjustCoroutine(thiz)

                // The adjust work runs in a main-dispatcher coroutine, and the event below is
                // logged without waiting for that work to complete.
                thiz.launch(Dispatchers.Main) { action.run() }

                EventLogger.log("img_details", "img_details_edit_click")
                return Unit;
            }
            1 -> {
                val it = p 

                var thiz = target as BatchEditAiDocumentActivity
                thiz.finishBatchEdit()
                return Unit;
            }
            2 -> {
                val view = p as View

                var thiz = target as SyncBackupActivity
                val popupView =
                    LayoutInflater.from(thiz).inflate(R.layout.popup_sync_method_status, null)
                // The final true makes the popup focusable, so together with setOutsideTouchable a
                // tap outside it closes it.
                val popupWindow = PopupWindow(popupView, -2, -2, true)

                // A background drawable is set so outside touches can dismiss the popup.
                // Transparency keeps the layout's own look.
                popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                popupWindow.setOutsideTouchable(true)

                val tvAutoBackup = popupView.findViewById<TextView>(R.id.tvAutoBackup)
                tvAutoBackup.setText(R.string.automatic_backup)

                val tvManualBackup = popupView.findViewById<TextView>(R.id.tvManualBackup)
                tvManualBackup.setText(R.string.manually)

                // True when the account cache reports its initial disabled state. It picks which
                // option is highlighted and is passed to both listeners.
                val isAutoConditionMet = if (AccountCache.getInstance(thiz).isDisabledInit()) {
                    true
                } else {
                    false
                }

                val primaryColor2 = ContextCompat.getColor(
                    thiz, 
                    R.color.ev_primary
                )
                val colorStateList = ColorStateList.valueOf(primaryColor2)
                // Exactly one option is highlighted. When the flag is true, the auto option gets
                // the underline drawable and primary tint and the manual option loses both. When
                // it is false, the roles swap.
                tvAutoBackup.setBackgroundResource(
                    if (isAutoConditionMet) R.drawable.bg_bold_underline_text else 0 
                )
                tvAutoBackup.setBackgroundTintList(if (isAutoConditionMet) colorStateList else null)

                tvManualBackup.setBackgroundResource(
                    if (isAutoConditionMet) 0
                    else R.drawable.bg_bold_underline_start
                )
                tvManualBackup.setBackgroundTintList(if (isAutoConditionMet) null else colorStateList)

                val backupMethodAutoClickListener =
                    BackupMethodAutoClickListener(isAutoConditionMet, popupWindow, thiz)
            
                tvAutoBackup.setOnClickListener(backupMethodAutoClickListener)

                val backupMethodManualClickListener =
                    BackupMethodManualClickListener(isAutoConditionMet, popupWindow, thiz)
            
                tvManualBackup.setOnClickListener(backupMethodManualClickListener)

                // The negative vertical offset lifts the popup by the normal_50_ui dimension, so
                // it overlaps the anchor view instead of sitting fully below it.
                popupWindow.showAsDropDown(
                    view, 0, -thiz.getResources()
                        .getDimensionPixelSize(R.dimen.normal_50_ui), 8388613 
                )
                return Unit;
            }
            3 -> {
                val View = p as View

                var thiz = target as FilterActivity
                // The panel and both analytics events are skipped entirely when a paywall is
                // required.
                val isExpired = thiz.requiresPaywall()
                if (!isExpired) {
                    thiz.showAdjustPanel()
                    AnalyticsLogger
                        .logFilter("filter_adjust_click_1")
                    var docIdOld = thiz.documentType
                    // A null document type never matches, so the extra event is logged only for ID
                    // card captures.
                    if (docIdOld?.captureMode == CaptureModeHolder.ID_CARD) {
                        AnalyticsLogger.logIdCard("IDCard_filter_click_adjust")
                    }
                }
                return Unit;
            }
            4 -> {
                val it = p as AppCompatTextView

                var thiz = target as BottomFilterDialog
                thiz.listener?.onTap()
                return Unit;
            }
            5 -> {
                val view = p as View
                EventLogger.log("permissions", "camera_set_open")
                var thiz = target as CameraSettingsDialog

                val activity = thiz.activity
                try {
                    // Opens the system app-details page for this package, with the dialog's mode
                    // as the request code.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.setData(Uri.fromParts("package", activity.packageName, null))
                    activity.startActivityForResult(
                        intent, thiz.mode
                    )
                } catch (e: Exception) {
                    // A failure to open the page is only printed. The dialog is still dismissed
                    // and the listener still told.
                    e.printStackTrace()
                }
                thiz.dismiss()
                thiz.listener?.onCancel()
                return Unit;
            }
            6 -> {
                val view = p as View

                var thiz = target as StoragePermissionToSettingActivity
                EventLogger.log("permissions", "storage_set_open_home")
                MediaPermissions.openAppSettings(thiz, 0)
                return Unit;
            }
            7 -> {
                val it = p as B6_2

                val thiz = target as t2_2
                return t2_2.a(thiz, it)
            }
            8 -> {
                val relativeLayout = p as RelativeLayout

                var thiz = target as SignatureActivity
                // Every child of the signature container is deselected. The clicked layout p is
                // used only for the type check.
                val childCount = thiz.rlSignatureContainer.childCount

                var I = 0

                while (I < childCount) {
                    thiz.rlSignatureContainer[I].isSelected = false
                    I++
                }
                return Unit;
            }
            else -> {
                val it = p as SettingActivity

                var thiz = target as SettingFragment
                val refreshView = thiz.refreshView
                // When the fragment has no refresh view, this branch does nothing.
                if (refreshView != null) {
                    val appSettings = AppSettings.getInstance(it)
                    // The flag is read from preferences once and cached afterwards
                    if (appSettings.refreshViewEnabled == null) {
                        // A missing preference counts as false.
                        appSettings.refreshViewEnabled = AppPreferences.getInstance(appSettings.context)
                            .prefs.getBoolean("pb_issnv", false)
                    }
                    var view = appSettings.refreshViewEnabled!!

                    refreshView.setVisibility(
                        if (view || it.getIntent().getBooleanExtra("xb_itug", false)) 0 
                        else 8 
                    )
                }
                return Unit;
            }
        }
    }
}
