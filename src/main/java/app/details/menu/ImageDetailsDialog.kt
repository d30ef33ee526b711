/*
 * Shows a bottom sheet with four actions (save, rename, retake and watermark) for one page file of
 * a document, each click throttled to 600 ms. Save hands control back through DetailsListener.
 * Rename opens a NameInputSheet, and retake and watermark start other activities with the document
 * and file ids. The handler classes in this package repeat each action's steps outside the sheet's
 * own click listeners.
 */
package app.details.menu

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import app.cachefile.CacheFileHelper
import app.ui2.BaseActivity
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import analytics.EventLogger

/**
 * The layout and style are fixed by resource ids, and `activity` is both the launcher for
 * result-returning screens and the fragment host for the rename sheet.
 */
@SuppressLint("WrongConstant")
class ImageDetailsDialog(
    val activity: BaseActivity,
    val aiFile: AiFile,
    val aiDocument: AiDocument,
    val listener: DetailsListener,
) : BaseBottomSheetDialog(activity, R.style.DialogStyleMainColor) {

    /**
     * Invoked by the save action before the sheet is dismissed.
     */
    interface DetailsListener {
        fun onConfirm()
    }

    override fun getLayoutId(): Int = R.layout.dialog_image_details
    override fun setupBeforeContent() {}

    /**
     * Each lookup uses a safe call, so an action missing from the layout simply gets no listener.
     */
    override fun setupAfterContent() {
        findViewById<View>(R.id.action_save)?.setThrottledClickListener(600L) {
            listener.onConfirm()
            dismiss()
            EventLogger.logEvent("img_details", "img_details_more_save")
        }

        // The sheet is dismissed before the rename sheet opens, and the holder keeps a reference
        // to it.
        findViewById<View>(R.id.action_rename)?.setThrottledClickListener(600L) {
            dismiss()
            val holder = DialogHolder(this)
            val sheet = NameInputSheet()
            sheet.draft = aiFile
            sheet.suggestion = aiDocument
            sheet.picker = holder
            // Names are collected from every file in the document, including the one being
            // renamed; empty names are skipped and the rest are trimmed.
            aiDocument.aiFileList.forEach {
                if (it.fileName.isNotEmpty()) {
                    sheet.recentNames.add(it.fileName.trim().toString())
                }
            }
            sheet.showDialog(activity.supportFragmentManager)
            EventLogger.logEvent("img_details", "img_details_more_pagename")
        }

        findViewById<View>(R.id.action_retake)?.setThrottledClickListener(600L) {
            dismiss()
            val docId = aiDocument.docId
            val fileId = aiFile.fileId
            val type = AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST
            // The cached retake file is cleared before the camera opens.
            CacheFileHelper.getInstance(activity).clearRetakeFile(activity)
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("ei_ft", type.code)
            intent.putExtra("el_adi", docId)
            intent.putExtra("el_afi", fileId)
            // The result comes back under request code 151, the same code the watermark action
            // uses.
            activity.startActivityForResult(intent, 151)
            activity.overridePendingTransition(0, 0)
            EventLogger.logEvent("img_details", "img_details_more_retake")
        }

        findViewById<View>(R.id.action_anti_scan)?.setThrottledClickListener(600L) {
            val docId = aiDocument.docId
            val fileId = aiFile.fileId
            val intent = Intent(activity, WatermarkActivity::class.java)
            intent.putExtra("el_adi", docId)
            intent.putExtra("el_afi", fileId)
            intent.putExtra("ei_ft", 2)
            intent.putExtra("op_fs", 1)
            activity.startActivityForResult(intent, 151)
            // Unlike retake and rename, this action dismisses the sheet only after starting the
            // activity.
            dismiss()
            AnalyticsLogger.logWatermark("wtmk_preview_click_from_img")
            EventLogger.logEvent("img_details", "img_details_more_anti")
        }
    }
}
