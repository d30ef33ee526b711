/*
 * Takes a single callback value and runs one of eleven behaviours chosen by kind, on the object
 * held in target. Each branch first casts target and the argument to the types it expects, so a
 * mismatch throws ClassCastException before any work is done. Most branches are click handlers for
 * the camera panel, crop, result, home, debug-subscription and album-picker screens. The rest pass
 * the value on to, or set fields on, objects of imported classes. The method returns Unit in all
 * cases.
 */
package app.click

import Lc.S_2
import Lc.T_2
import Lc.V_2
import Lc.W_2
import Qd.S0_2
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import document.CaptureMode
import app.album.AlbumPopupDismissListener
import media.Album
import app.util4.AnalyticsLogger
import app.clicklisteners.PageDeleteSheet
import app.crop.detect.CropActivityHolder
import app.drive.dialog.SyncBackupDialog
import app.flow.FlowCheckFunction
import app.flow.MultiFunction
import app.melbeno.sync.HomeFragment
import app.iap.IapRepo
import analytics.EventLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.e_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.h0_2
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumCache
import pdf.scanner.scannerapp.free.pdfscanner.process.album.AlbumListAdapter
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class ActionDispatcher(val target: Any?, val kind: Int) : Function1<Any?, Any?> {
    
    /**
     * Each call runs exactly one branch. Any kind outside 0 to 9 falls through to the album
     * branch, so such a kind needs a SelectPhotoFromAlbumActivity as target.
     */
    override fun invoke(p: Any?): Any? {
        
        when (kind) {
            0 -> {
                val view = p as View
                // The panel's secondary action is importing a file.
                (target as CameraPanelView).listener?.onImportFileClick()
            }
            1 -> {
                val view = p as View
                val activity = target as CropActivity
                // The delete sheet reaches the crop screen through this holder, and the holder is
                // assigned before showDialog is called.
                val corpHost = CropActivityHolder(activity)
                val deleteSheet = PageDeleteSheet()
                deleteSheet.cropHost = corpHost
                deleteSheet.showDialog(activity.supportFragmentManager)
            }
            2 -> {

                // The throwable is only cast, not passed on; f receives null.
                val e =p as Throwable
                (target as S0_2).f(null)
            }
            3 -> {

                val view = p as View
                (target as SyncBackupDialog).dismiss()
            }
            4 -> {
                // Fields c, b, f, a and e are set directly on the passed object. The caller sees
                // those changes and gets only Unit back.
                val w = p as W_2
                w.c = T_2(FlowCheckFunction(null, 1))
                w.b = S_2(true)
                val delay = V_2()
                w.f = 10
                w.a = delay
                // This cast only checks the target's type; a target of any other type throws here.
                target as e_2
                w.e = MultiFunction(1)
            }

            5 -> {
                // Passes the outcome unchanged to the wrapped function and discards its return
                // value.
                val outcome = p as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.h_2
                (target as Function1<Any?, Any?>).invoke(outcome)
            }

            6 -> {

                val progress = p as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.h_2
                val state = target as h0_2
                val renderer = state.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.h_2
                // The progress goes to the renderer held in state.a first and to state.i.h second,
                // in that order.
                renderer.z(progress)
                state.i.h(null, progress)
            }
            7 ->{
                val view = p as View
                val activity = target as ResultActivity
                // With no current document nothing is launched, but the click is still logged
                // below.
                activity.currentDoc?.let { doc ->
                    val intent = Intent(activity, BatchEditAiDocumentActivity::class.java).apply {
                        putExtra("el_dadi", doc.docId)
                    }
                    // Request code 601 lets onActivityResult tell the result of this launch apart
                    // from others.
                    activity.startActivityForResult(intent, 601)
                }
                EventLogger.logEvent("result", "result_edit_click")
                // ID-card documents log a second analytics event on top of the generic result
                // click.
                if (activity.docType.captureMode == CaptureMode.ID_CARD){
                    AnalyticsLogger.logIdCard("IDCard_result_click_batch_edit")
                }
            }
            8 -> {

                val view = p as View
                EventLogger.logEvent("home", "home_scan_click")
                val fragment = target as HomeFragment
                // Creates the new file first and then shows the first-time prompt.
                fragment.createNewFile()
                fragment.showFirstTimePrompt()
            }
            9 -> {

                val view = p as View
                val activity = target as DebugSubscribeActivity
                // Only when isPbIod is true does this notify every registered purchase listener
                // with onOpen and close the screen; otherwise the click does nothing.
                if (IapRepo.get(activity).isPbIod()){
                    val iterator =IapRepo.get(activity).purchaseListeners.iterator()
                    while (iterator.hasNext()){
                        iterator.next().onOpen()
                    }
                    activity.finish()
                }
            }
            else -> {
                val view = p as View
                val activity = target as SelectPhotoFromAlbumActivity
                // Opens a popup only when none is stored and an album is selected, so repeated
                // taps do not stack popups.
                if (activity.albumPopupWindow == null && activity.currentAlbum != null) {
                    activity.albumNameTV.text = activity.getString(R.string.str_video_all)
                    val anchorView = activity.findViewById<View>(R.id.title_container_layout)
                    // The popup covers the photo grid below the title.
                    val popupHeight = activity.photoRCV.height
                    val it = AlbumCache.holder.getInstance()
                    val albums = it.albums ?: ArrayList()
                    val contentView = LayoutInflater.from(activity).inflate(R.layout.album_scroll_show_layout, null, false)
                    // Width -1 is MATCH_PARENT. The height matches the measured grid, so a 1200px
                    // grid gives a 1200px popup; a height of 0 before layout falls back to -2,
                    // WRAP_CONTENT. The last argument makes the popup focusable.
                    val popupWindow = PopupWindow(
                        contentView,
                        -1,
                        if (popupHeight <= 0) -2 else popupHeight,
                        true
                    )
                    popupWindow.setAnimationStyle(R.style.albumWindow)
                    popupWindow.isOutsideTouchable = false
                    // ColorDrawable(0) is fully transparent, so only the inflated content is
                    // visible.
                    popupWindow.setBackgroundDrawable(ColorDrawable(0))
                    popupWindow.showAsDropDown(anchorView)
                    val recyclerView = contentView.findViewById<RecyclerView>(R.id.select_local_album_rv)
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    // The adapter gets its own ArrayList built from the cached albums. When the
                    // cache has no list, the adapter gets an empty one.
                    val albumListAdapter = AlbumListAdapter(activity, ArrayList<Album?>(albums), activity)
                    recyclerView.adapter = albumListAdapter
                    // Storing the window makes the guard above skip later taps while it is set.
                    activity.albumPopupWindow = popupWindow
                    activity.albumSelectedStateIV.isSelected = true

                    activity.albumPopupWindow?.setOnDismissListener(AlbumPopupDismissListener(activity))
                    // The bottom selection bar is hidden while the album list is shown.
                    if (activity.selectedBottomView.visibility == View.VISIBLE) {
                        activity.selectedBottomView.visibility = View.GONE
                    }
                }
            }
        }
        return Unit
    }
}
