/*
 * Bottom panel for adjusting contrast, brightness and sharpen. setFilters turns the caller's
 * adjustable filter models into value models and 0..100 progress values. updateSelection then
 * highlights the selected filter's icon and label and moves the seek bar to that filter's stored
 * progress. Click and seek events go to listener classes that are given this view. The switch
 * mirrors a flag from AppSettings at construction and each time the panel becomes visible. The
 * three progress fields are kept apart from adjustFilters, which holds the raw percent, default
 * and range of each filter.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.document.actions.SwitchClickListener
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.crop.detect.BrightnessClickListener
import app.crop.detect.ContrastClickListener
import app.data.AppSettings
import app.filter.BaseGroupFilter
import filtertype.FilterType
import app.filter.ui.AdjustSaveClickListener
import app.filter.ui.SharpenClickListener
import app.filter.ui.NoOpClickListener
import kotlin.math.roundToInt
import pdf.scanner.scannerapp.free.pdfscanner.R

class AdjustFilterBottomView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, 0) {
  var selectedType: FilterType = FilterType.CONTRAST
  var listener: AdjustListener? = null
  val adjustFilters = ArrayList<AdjustFilterTypeAndValueModel>()
  var singleMode = false
  /**
   * Stored progress values in 0..100, one per filter. setFilters fills them through
   * getProgressPercent and updateSelection shows them. All start at NO_VALUE.
   */
  var contrastValue: Int = NO_VALUE
  var brightnessValue: Int = NO_VALUE
  var sharpenValue: Int = NO_VALUE

  private val contrastIcon: AppCompatImageView?
  private val brightnessIcon: AppCompatImageView?
  private val sharpenIcon: AppCompatImageView?
  private val contrastLabel: AppCompatTextView?
  private val brightnessLabel: AppCompatTextView?
  private val sharpenLabel: AppCompatTextView?
  val toggleSwitch: SwitchCompat?
  val titleText: AppCompatTextView?
  private val seekBar: SeekBar?
  val singleHintView: View?

  fun updateSelection() {
    contrastIcon?.isSelected = selectedType == FilterType.CONTRAST
    contrastLabel?.isSelected = selectedType == FilterType.CONTRAST
    brightnessIcon?.isSelected = selectedType == FilterType.BRIGHTNESS
    brightnessLabel?.isSelected = selectedType == FilterType.BRIGHTNESS
    sharpenIcon?.isSelected = selectedType == FilterType.SHARPEN
    sharpenLabel?.isSelected = selectedType == FilterType.SHARPEN
    // The when covers every FilterType case, so a new type needs its own branch here and a
    // matching stored value.
    seekBar?.progress = when (selectedType) {
      FilterType.CONTRAST -> contrastValue
      FilterType.BRIGHTNESS -> brightnessValue
      FilterType.SHARPEN -> sharpenValue
    }
  }

  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    // Re-reads the setting on each show, so a change made while the panel was hidden is reflected.
    if (visibility == VISIBLE) {
      toggleSwitch?.isChecked = AppSettings.getInstance(context).isIaaEnabled()
    }
  }

  init {
    val root = LayoutInflater.from(context).inflate(R.layout.adjust_layout, this, true)
    contrastIcon = root.findViewById<AppCompatImageView>(R.id.contrast_icon)
    brightnessIcon = root.findViewById<AppCompatImageView>(R.id.brightness_icon)
    sharpenIcon = root.findViewById<AppCompatImageView>(R.id.sharpen_icon)
    contrastLabel = root.findViewById<AppCompatTextView>(R.id.contrast_label)
    brightnessLabel = root.findViewById<AppCompatTextView>(R.id.brightness_label)
    sharpenLabel = root.findViewById<AppCompatTextView>(R.id.sharpen_label)
    toggleSwitch = root.findViewById<SwitchCompat>(R.id.toggle_switch)
    titleText = root.findViewById<AppCompatTextView>(R.id.filter_type)
    seekBar = root.findViewById<SeekBar>(R.id.progress_bar)
    seekBar?.setOnSeekBarChangeListener(AdjustSeekListener(this))
    toggleSwitch?.isChecked = AppSettings.getInstance(context).isIaaEnabled()
    contrastIcon?.setOnClickListener(ContrastClickListener(this, 1))
    brightnessIcon?.setOnClickListener(BrightnessClickListener(this, 1))
    sharpenIcon?.setOnClickListener(SharpenClickListener(this))
    root.findViewById<View>(R.id.remove)?.setOnClickListener(NoOpClickListener())
    root.findViewById<View>(R.id.single)?.setOnClickListener(NoOpClickListener())
    singleHintView = root.findViewById<View>(R.id.single)
    root.findViewById<View>(R.id.close)?.setOnClickListener(SwitchClickListener(1, this, root))
    root.findViewById<View>(R.id.confirm)?.setOnClickListener(AdjustSaveClickListener(context, root, this))
  }

  fun setFilters(adjustFilterList: ArrayList<*>, listener: AdjustListener) {
    adjustFilters.clear()
    adjustFilters.addAll(adjustFilterList.map {
      // Each element must be an AdjustableFilterModel; any other element type throws
      // ClassCastException here.
      it as BaseGroupFilter.AdjustableFilterModel
      AdjustFilterTypeAndValueModel(it.type, it.adjustableFilter.valuePercent(), it.adjustableFilter.defaultValue(),
          it.adjustableFilter.minValue(), it.adjustableFilter.maxValue())
    })
    // Progress values are assigned by position, contrast then brightness then sharpen, and only
    // when exactly three filters arrive. With any other count the previous values stay and the
    // seek bar shows them.
    if (adjustFilters.size == 3) {
      contrastValue = getProgressPercent(adjustFilters[0])
      brightnessValue = getProgressPercent(adjustFilters[1])
      sharpenValue = getProgressPercent(adjustFilters[2])
    }
    this.listener = listener
    updateSelection()
  }

  /**
   * Hides the single hint in single mode and shows it otherwise; singleMode itself is not changed.
   */
  fun setIsSingle(isSingle: Boolean) {
    singleHintView?.visibility = if (isSingle) View.GONE else View.VISIBLE
  }

  interface AdjustListener {
    fun onValueChanged(type: FilterType, percent: Float)

    fun onModeChanged(single: Boolean)
  }

  data class AdjustFilterTypeAndValueModel(
    val adjustFilterType: FilterType,
    val adjustValuePercent: Float,
    val defaultValue: Float,
    val minValue: Float,
    val maxValue: Float
  )

  companion object {
    const val NO_VALUE: Int = 0

    /** Read by the Java listeners of the panel. */
    const val STATIC_INIT: Int = 0

    // Maps the value onto a 0..100 progress where the default value sits at 50.
    fun getProgressPercent(model: AdjustFilterTypeAndValueModel): Int {
      // Turns the stored percent back into an absolute value in the filter's range, so the range
      // can be split at the default.
      val value = (model.maxValue - model.minValue) * model.adjustValuePercent + model.minValue
      // Example with min -1, default 0 and max 1: a percent of 0.25 gives the value -0.5, halfway
      // between min and default, so progress is 0.25 and the result 25. A percent of 0.75 gives
      // 0.5 and 75. Values at or past either end clamp to 0 or 100.
      val progress = if (value <= model.minValue) {
        0.0f
      } else if (value < model.defaultValue) {
        ((value - model.minValue) / (model.defaultValue - model.minValue)) * 0.5f
      } else if (value == model.defaultValue) {
        0.5f
      } else if (value < model.maxValue) {
        0.5f + ((value - model.defaultValue) / (model.maxValue - model.defaultValue)) * 0.5f
      } else {
        1.0f
      }
      return (progress * 100).roundToInt()
    }
  }
}
