/*
 * Edits a watermark's text, size and opacity over a preview of one file. initViews copies the
 * saved watermark settings, or a default text, into watermarkData, so edits leave
 * originalWatermarkData as loaded. It then finds the file either by id or by cached path. initData
 * wires the text field, two seek bars and the color list, each of which changes watermarkData. It
 * adds a WatermarkView overlay next to the preview image and loads the image with Glide.
 * updateWatermark pushes the data to the overlay. When isAcEnabled is false, it also restyles a
 * hint TextView. A single Handler shows that hint and hides it three seconds after the latest
 * change.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.mark

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.a.WatermarkView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.cachefile.CacheFileHelper
import app.crop.detect.ClickRouter
import app.data.AppSettings
import app.data.AppSettings2
import app.data.FileDataRepo
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.DataSource
import app.language.AppPreferences
import restore.WatermarkLambda
import app.tasks.RunnableTask
import app.tasks.WatermarkColorAdapter
import app.thumbnail.ThumbnailEntry
import watermark.WatermarkColor
import watermark.colorProgress
import watermark.colorType
import app.tasks.RunnableTask as WatermarkHintTask
import engine.UiEventHandler3
import app.ui.motion.TargetTaskRunnable
import app.util4.AnalyticsLogger
import app.util4.ContentLayoutWatcher
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.view.seekbar.BubbleSeekBar

class EditWatermarkActivity : BaseStatusBarActivity() {

    lateinit var watermarkData: ThumbnailEntry
    lateinit var originalWatermarkData: ThumbnailEntry
    private var watermarkImagePath: String? = null
    private var isTouching: Boolean = false

    private val watermarkView by lazy { WatermarkView(this, null) }
    val editText by lazy { findViewById<EditText>(R.id.et_watermark) }
    private val sizeSeekBar by lazy { findViewById<BubbleSeekBar>(R.id.size_seek_bar) }
    private val colorSeekBar by lazy { findViewById<BubbleSeekBar>(R.id.color_seek_bar) }
    private val closeButton by lazy { findViewById<ImageView>(R.id.native_dialog_cancel_button) }
    private val confirmButton by lazy { findViewById<ImageView>(R.id.confirm) }
    private val colorList by lazy { findViewById<RecyclerView>(R.id.color_list_view) }
    val hintView by lazy { findViewById<TextView>(R.id.tv_hint) }
    private val sizeLabel by lazy { findViewById<TextView>(R.id.size_label) }
    private val colorLabel by lazy { findViewById<TextView>(R.id.color_label) }
    private val imagePreview by lazy { findViewById<ImageView>(R.id.iamge_preview) }

    /**
     * Every hint timer goes through this handler, so removeCallbacksAndMessages(null) cancels all
     * pending hides before a new one is posted.
     */
    private val handler = Handler()
    private val hideHintRunnable = WatermarkLambda(this, 1)
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_watermark
    }

    override fun initViews() {
        val wdData = AppSettings.getInstance(this).getWdData()
        // With no saved data, a new entry is built from the string resource, using the
        // constructor's size and color.
        originalWatermarkData = wdData ?: ThumbnailEntry(getString(R.string.lb_cptd_4))
        // This is a separate entry built from the same text, size and color, so changes go to
        // watermarkData only.
        watermarkData = ThumbnailEntry(
            originalWatermarkData.text,
            originalWatermarkData.size,
            originalWatermarkData.color
        )
        // The id extra takes priority, and the cached path extra is used only when no id was
        // passed.
        val aiFile = if (intent.hasExtra("el_afi")) {
            FileDataRepo.getInstance(this).findFileById(intent.getLongExtra("el_afi", 0))
        } else {
            CacheFileHelper.getInstance(this)
                .findAiFileByPath(intent.getStringExtra("es_afrp") ?: "")
        }
        // This stays null when no file is found, and in that case no preview image is loaded.
        watermarkImagePath = aiFile?.getDisplayPath(this)
        val instance = AnalyticsLogger.instance
        instance.logWatermark("wtmk_edit_show")
        // cachedFlagOne is read from preferences only once. After the first-show event is logged,
        // both the cache and the preference are cleared, so later opens skip that event.
        AppSettings2.getInstance(this).apply {
            if (cachedFlagOne == null) {
                cachedFlagOne = AppPreferences.getInstance(context).isFirstEdtWatermark
            }
            if (cachedFlagOne ?: false) {
                AnalyticsLogger.logWatermark("wtmk_edit_show_first")
                cachedFlagOne = false
                AppPreferences.getInstance(context).isFirstEdtWatermark = false
            }
        }
    }

    override fun initData() {
        setStatusBarColor2(Color.parseColor("#99161A1F"), true)
        // With isAcEnabled true, the hint stays hidden and the text field takes focus. Otherwise,
        // keyboard visibility drives the hint.
        if (AppSettings.getInstance(this).isAcEnabled()) {
            hintView?.visibility = View.GONE
            editText?.requestFocus()
        } else {
            ContentLayoutWatcher(this).setListener(object : ContentLayoutWatcher.Listener {
                override fun onKeyboardVisibleChanged(visible: Boolean) {
                    // The keyboard changes the hint only while the watermark text is empty.
                    if (watermarkData.text.isNotEmpty()) {
                        return
                    }
                    if (visible) {
                        hintView.visibility = View.GONE
                    } else {
                        hintView.visibility = View.VISIBLE
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed(WatermarkHintTask(hideHintRunnable, 0), 3000)
                    }
                }
            })
            handler.removeCallbacksAndMessages(null)
            hintView?.visibility = View.VISIBLE
            handler.postDelayed(TargetTaskRunnable(hideHintRunnable, 3), 3000)
        }
        if (watermarkData.text.isNotEmpty()) {
            // Saved text is prefilled and fully selected, so typing replaces it.
            editText.setText(watermarkData.text.toCharArray(), 0, watermarkData.text.length)
            editText.setSelection(0, watermarkData.text.length)
        }
        updateWatermark()
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Typing updates only the overlay. The hint text and size are refreshed on the
                // next updateWatermark.
                watermarkData.text = s.toString()
                watermarkView.watermarkData = watermarkData
            }

        })
        sizeSeekBar?.setOnProgressChangedListener(object :
            BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                progressFloat: Float, progressInt: Int
            ) {
                if (progressInt <= 0) {
                    watermarkData.size = 0.03f
                }
                if (progressInt >= 100) {
                    watermarkData.size = 0.13f
                }
                // Progress maps linearly onto a fraction from 0.03 to 0.13. Progress 0 gives 0.03,
                // 50 gives 0.08 and 100 gives 0.13.
                watermarkData.size =
                    0.03f + (0.13f - 0.03f) * 1f * progressInt / 100
                // Both seek bars close the soft keyboard when dragging starts, and any failure
                // there is only printed.
                sizeLabel.text = progressInt.toString()
                updateWatermark()
            }

            override fun onStartTrackingTouch() {
                val windowToken = editText.windowToken
                try {
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(
                        windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        })
        // This is the inverse mapping for the starting position. A size at or below 0.03 gives 0,
        // a size of 0.08 gives about 50 (truncated), and a size above 0.13 is capped at 100.
        val fl: Float = watermarkData.size - 0.03f
        var sizeProgress = 0
        if (fl > 0) {
            sizeProgress =
                (fl / (0.13f - 0.03f) * 100).toInt()
            if (sizeProgress >= 100) {
                sizeProgress = 100
            }
        }
        sizeSeekBar?.progress = sizeProgress
        colorSeekBar?.setOnProgressChangedListener(object :
            BubbleSeekBar.OnProgressChangedListener {
            override fun onProgressChanged(
                progressFloat: Float, progressInt: Int
            ) {
                val originColor = watermarkData.color
                // Progress 0 to 100 maps to alpha 16 to 255, so 50 gives 135.5, which becomes 135.
                // The red, green and blue values are taken unchanged from the current color.
                val newColor = progressFloat * 1f * 239 / 100f + 16
                watermarkData.color = Color.argb(newColor.toInt(), originColor shr 16 and 0xFF, originColor shr 8 and 0xFF, originColor shr 0 and 0xFF)
                colorLabel.text = "$progressInt %"
                updateWatermark()
            }

            override fun onStartTrackingTouch() {
                val windowToken = editText.windowToken
                try {
                    val inputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(
                        windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        })
        colorSeekBar?.progress = watermarkData.colorProgress()
        colorList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        colorList.adapter = WatermarkColorAdapter(this, watermarkData.colorType(), this)
        closeButton.setThrottledClickListener(block = UiEventHandler3(this))
        setDefaultThrottledClickListener(ClickRouter(this, 3), confirmButton)
        // The overlay goes into the preview's frame, above the image and below the hint.
        (imagePreview.parent as ViewGroup).addView(watermarkView, 1)
        watermarkImagePath?.let {
            Glide.with(this).asBitmap().load(it).fitCenter().listener(object : RequestListener<Bitmap> {
                // Returning false leaves Glide to handle the failure as usual.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // The preview is resized to the bitmap's pixel size, and the overlay gets the
                    // same layout params so it covers the image exactly. Returning false still
                    // lets Glide put the bitmap into imagePreview.
                    val layoutParams = imagePreview.layoutParams
                    layoutParams.width = resource.width
                    layoutParams.height = resource.height
                    imagePreview.layoutParams = layoutParams
                    watermarkView.layoutParams = layoutParams
                    return false
                }
            }).into(imagePreview)
        }
    }

    fun updateWatermark() {
        watermarkView.watermarkData = watermarkData
        // White and gray watermarks get one hint background, and every other color gets the other
        // one.
        when (watermarkData.colorType()) {
            WatermarkColor.WHITE -> {
                hintView.setBackgroundResource(R.drawable.bg_mat_er)
            }

            WatermarkColor.GRAY -> {
                hintView.setBackgroundResource(R.drawable.bg_mat_er)
            }

            else -> {
                hintView.setBackgroundResource(R.drawable.bg_mat_es)
            }
        }
        if (!AppSettings.getInstance(this).isAcEnabled()) {
            // While isTouching is set, the hint is neither restarted nor restyled.
            if (isTouching) {
                return
            }
            handler.removeCallbacksAndMessages(null)
            hintView.visibility = View.VISIBLE
            handler.postDelayed(RunnableTask(hideHintRunnable, 0), 3000)
            hintView.removeCallbacks(null)
            hintView.setTextColor(watermarkData.color)
            // Text size is screen width times the size fraction. For example, 1080 px × 0.08 gives
            // 86.4, which becomes 86 px.
            hintView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ((resources.displayMetrics.widthPixels * watermarkData.size).toInt()).toFloat()
            )
            hintView.text = watermarkData.text
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmField
        val classInitMarker = 0
    }
}
