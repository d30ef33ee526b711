/*
 * Places saved signature images as draggable stickers over a document page, then flattens them
 * into the page's sign image. initData looks up the AiFile from the "el_afi" extra; initViews
 * lists the saved signature files through SignatureAdapter, wires the click handlers and, in a
 * main-thread coroutine, shows a loading dialog, prepares the file when needed, posts a load task
 * on the page view and dismisses the dialog. Choosing a signature adds it to rlSignatureContainer
 * at half size, and toggleSelection keeps at most one sticker selected. saveSignature maps each
 * sticker from container coordinates to page pixels, draws it, writes a JPEG and finishes with
 * RESULT_OK.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.sign

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import app.bitmap.BitmapUtil
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.data.FileDataRepo as FileRepository
import delays.DelayedAction
import ai.file.model.AiFile
import ai.document.actions.ViewClickHandler as ContainerClickAction
import app.actions.MultiCaseRunnable as LazyProviderAction
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.click.ViewClickHandler2 as ClickCallback
import app.click.ViewDelayedActionHandler as PressCallback
import app.click.ViewEventHandler as TapCallback
import loader.prepareFile
import loading.ProgressDialogFragment as LoadingDialog
import logging.CrashLogger
import providers.ContainerInitializer
import providers.ImageViewInitializer
import runnables.PostLoadTask
import sticker.SignatureStickerView
import app.batch.adapter.SupplierAction
import touch.DragTouchListener
import utils.EventTracker
import utils.ViewUtils
import viewlazy.ActionViewInitializer

class SignatureActivity : BaseActivity(), SignatureAdapter.OnSignatureClickListener {
    /**
     * Null until initData runs, and it stays null when the id lookup finds nothing; saveSignature
     * then returns without drawing.
     */
    var aiFile: AiFile? = null
    var adapter: SignatureAdapter? = null
    var loadingDialog: LoadingDialog? = null
    val actionView = lazy(ActionViewInitializer(this, 3))
    val rvSignatures = lazy(LazyProviderAction(this, 7))
    val documentImage = lazy(SupplierAction(this, 4))
    val actionImage = lazy(ImageViewInitializer(this, 6))
    val signatureContainer = lazy(ContainerInitializer(this, 7))

    /**
     * Adds 15 px on each side of every list item, so neighbouring signatures sit 30 px apart; the
     * top and bottom offsets stay 0.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = 15
            outRect.right = 15
        }
    }

    companion object {
        const val NO_VALUE = 0

        @JvmStatic
        fun toggleSelection(signatureActivity: SignatureActivity, sticker: SignatureStickerView) {
            signatureActivity.rlSignatureContainer.bringChildToFront(sticker)
            val childCount: Int = signatureActivity.rlSignatureContainer.getChildCount()
            for (i in 0 until childCount) {
                val childAt: View = signatureActivity.rlSignatureContainer[i]
                if (childAt == sticker) {
                    childAt.setSelected(
                        !childAt.isSelected()
                    )
                    if (childAt.isSelected()) {
                        signatureActivity.rlSignatureContainer.bringChildToFront(childAt)
                    }
                } else {
                    childAt.setSelected(false)
                }
            }
        }

        @JvmStatic
        fun showBottomSheet(signatureActivity: SignatureActivity) {
            val dialog = signatureActivity.loadingDialog
            // One dialog instance is kept and reused; it is created only if none exists and shown
            // only when a0() is false.
            if (dialog == null || !dialog.a0()) {
                if (signatureActivity.loadingDialog == null) {
                    signatureActivity.loadingDialog = LoadingDialog()
                }
                signatureActivity.loadingDialog?.Y0(false)
                signatureActivity.loadingDialog?.showDialog(signatureActivity.getSupportFragmentManager())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 21201 is handled here. With no saved signatures the screen finishes
        // whatever resultCode is; with some, RESULT_OK (-1) reloads the list and places the first
        // listed file; any other code leaves the screen unchanged.
        if (21201 == requestCode) {
            if (!FileRepository.getInstance(this).listSignPics(this).isEmpty()) {
                if (-1 == resultCode) {
                    adapter?.let {
                        it.signatures = FileRepository.getInstance(it.context).listSignPics(it.context)
                        it.notifyDataSetChanged()
                    }
                    onSignatureSelected(
                        FileRepository.getInstance(this).listSignPics(this).first()
                    )
                    return
                }
                return
            }
            finish()
        }
    }

    override fun getLayoutId(): Int
        = 2131558431

    override fun onResume() {
        super.onResume()
        EventTracker.logEvent("signature_show")
    }

    override fun initData() {
        // A missing extra gives id 0, which is passed to findFileById as it is.
        val longExtra: Long = getIntent().getLongExtra("el_afi", 0L)
        aiFile = FileRepository.getInstance(this).findFileById(longExtra)
    }

    override fun initViews() {
        val view = findViewById<View>(2131362582)
        ViewUtils.onClick(ClickCallback(this, 10), view)
        (rvSignatures.value as RecyclerView).setLayoutManager(LinearLayoutManager(this, 0, false))
        (rvSignatures.value as RecyclerView).addItemDecoration(SpacingItemDecoration())

        val signatures = FileRepository.getInstance(this).listSignPics(this)
        adapter = SignatureAdapter(this, signatures, this)
        (rvSignatures.value as RecyclerView).setAdapter(adapter)
        ViewUtils.onClick(TapCallback(this, 7), actionView.value as View)
        ViewUtils.onClick(PressCallback(this, 6), actionImage.value as ImageView)
        ViewUtils.onClick(ContainerClickAction(this, 8), rlSignatureContainer)
        // The steps run in order on the main dispatcher: the dialog shows before prepareFile,
        // which runs only for a non-null file without a filter image; the load task is queued on
        // ivDocument's message queue; then the dialog is dismissed.
        launch(Dispatchers.Main) {
            showBottomSheet(this@SignatureActivity)
            val file = aiFile
            if (file == null || !file.hasFilterImage(this@SignatureActivity)) {
                aiFile?.let { prepareFile(it, this@SignatureActivity) }
            }
            ivDocument.post(PostLoadTask(this@SignatureActivity, 3))
            loadingDialog?.dismissDialog()
        }
    }

    /** Selects [item] (and deselects the others), or deselects it when it was selected. */
    fun toggleSelection(item: SignatureStickerView) {
        toggleSelection(this, item)
    }

    val ivDocument: ImageView
        get() = documentImage.value as ImageView

    /** The page the signatures are placed on. */
    val fileRecord: AiFile?
        get() = aiFile

    /** The placed signatures; null while none is placed. */
    val signature: RelativeLayout?
        get() = if (rlSignatureContainer.childCount > 0) rlSignatureContainer else null

    /**
     * Draws the placed signatures onto the page at the page's own pixel size, writes the result as
     * the page's sign image and closes with RESULT_OK.
     */
    suspend fun saveSignature() {
        // Returns without finishing when there is no file or when the page image cannot be
        // decoded.
        val file = aiFile ?: return
        val bitmap = withContext(Dispatchers.IO) {
            android.graphics.BitmapFactory.decodeFile(file.getDisplayPath(this@SignatureActivity))
        } ?: return
        withContext(Dispatchers.Main) {
            // decodeFile returns an immutable bitmap, and a Canvas needs a mutable one, so the
            // page is copied as ARGB_8888.
            val page = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            // The page is shown fitted and centred in ivDocument, which lies under the container
            // in the same parent; that rectangle maps the container's coordinates to page pixels.
            val scale = minOf(ivDocument.width.toFloat() / page.width, ivDocument.height.toFloat() / page.height)
            // For example, a 1000x2000 page in a 500x800 view gives scale = min(0.5, 0.4) = 0.4
            // and a fitted size of 400x800, so left = 50 and top = 0, each plus the view's offset
            // from the container.
            val left = (ivDocument.width - page.width * scale) / 2f + ivDocument.left - rlSignatureContainer.left
            val top = (ivDocument.height - page.height * scale) / 2f + ivDocument.top - rlSignatureContainer.top
            val canvas = Canvas(page)
            for (i in 0 until rlSignatureContainer.childCount) {
                val sticker = rlSignatureContainer.getChildAt(i) as? SignatureStickerView ?: continue
                val drawable = sticker.drawable ?: continue
                // The image's origin in container coordinates is the layout position, plus the
                // drag translation, plus the inner padding; w and h are the padded-out image size
                // multiplied by the sticker's scale.
                val x = sticker.left + sticker.translationX + SignatureStickerView.padding
                val y = sticker.top + sticker.translationY + SignatureStickerView.padding
                val w = (sticker.width - SignatureStickerView.padding * 2) * sticker.scaleX
                val h = (sticker.height - SignatureStickerView.padding * 2) * sticker.scaleY
                // Subtracting the fitted origin and dividing by scale gives page pixels; at scale
                // 0.4, a 100 px wide sticker image covers 250 page pixels.
                val rect = RectF((x - left) / scale, (y - top) / scale, (x + w - left) / scale, (y + h - top) / scale)
                drawable.setBounds(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                drawable.draw(canvas)
            }
            BitmapUtil.toJpg(page, file.getSignImagePath(this@SignatureActivity))
            FileRepository.getInstance(this@SignatureActivity).updateAiFile(file, false)
            setResult(RESULT_OK)
            finish()
        }
    }

    val rlSignatureContainer: RelativeLayout
        get() = signatureContainer.value as RelativeLayout

    /**
     * Glide loads the file in the background and calls onResourceReady on the main thread, where
     * the sticker is added; the event is logged at once, before the load completes.
     */
    override fun onSignatureSelected(signaturePath: String) {
        Glide.with(this).asBitmap().load(signaturePath).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {
            }

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val matrix = Matrix()
                // A half scale with filtering turns, for example, a 400x200 image into 200x100,
                // and the sticker's layout then becomes 200 + 2·padding by 100 + 2·padding.
                matrix.preScale(0.5f, 0.5f)
                val createBitmap = Bitmap.createBitmap(
                    resource, 0, 0, resource.getWidth(), resource.getHeight(),
                    matrix, true
                )
                val sticker = SignatureStickerView(this@SignatureActivity)
                val layoutParams = RelativeLayout.LayoutParams(
                    createBitmap.getWidth() +
                            SignatureStickerView.padding * 2,
                    createBitmap.getHeight() +
                            SignatureStickerView.padding * 2
                )
                // 13 is RelativeLayout.CENTER_IN_PARENT, so each sticker is laid out at the
                // container's centre before any random shift.
                layoutParams.addRule(13)
                // Shift further signatures by a random offset so they do not cover each other
                if (rlSignatureContainer.getChildCount() > 0) {
                    // nextInt(-50, 50) returns -50 to 49, so the shift ranges from -25% to 24.5%
                    // of the container's height here and of its width on the next line.
                    sticker.setTranslationY(sticker.getTranslationY() + Random.nextInt(-50, 50) / 100.0f * rlSignatureContainer.getHeight() / 2.0f)
                    sticker.setTranslationX(sticker.getTranslationX() + Random.nextInt(-50, 50) / 100.0f * rlSignatureContainer.getWidth() / 2.0f)
                }
                sticker.setLayoutParams(layoutParams)
                sticker.setImageBitmap(createBitmap)
                sticker.setOnTouchListener(DragTouchListener())
                rlSignatureContainer.addView(sticker)
                // A new view starts unselected, so toggling selects it and clears every other
                // sticker.
                SignatureActivity.toggleSelection(this@SignatureActivity, sticker)
                ViewUtils.runDelayed(sticker, 600L, DelayedAction(this@SignatureActivity, 7))
            }
        })
        EventTracker.logEvent("signature_addold")
    }

    override fun onSignDeleteClick(signaturePath: String) {
        // The file is deleted on the IO dispatcher and the list is reloaded on Main, where adapter
        // changes must happen; if anything throws, the exception is logged and the list is not
        // refreshed.
        launch(Dispatchers.IO) {
            try {
                val file = File(signaturePath)
                if (file.exists()) {
                    file.delete()
                }
                withContext(Dispatchers.Main) {
                    adapter?.let {
                        it.signatures = FileRepository.getInstance(it.context).listSignPics(it.context)
                        it.notifyDataSetChanged()
                    }
                }
            } catch (e: Exception) {
                CrashLogger.log("sppasdc", e)
            }
        }
    }
}
