/*
 * Shows a bottom sheet listing feature entries, together with a text field and a done button.
 * setupBeforeContent fills features with one randomly chosen group plus one appended entry and
 * builds the adapter. setupAfterContent then finds the views, attaches that adapter and reloads it
 * with a copy of features, so the first must run before the second. Every text change restyles the
 * field and recomputes the done button from mode, isSearching and the text. On dismiss, hasChanged
 * is reported to MainActivity when a callback exists.
 */
package app.ui.callback

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui2.BaseBottomSheetDialog
import app.click.ActionRunnable
import app.click.PlaybackCallback
import app.clicklisteners.StorageSettingsClickListener
import ai.document.actions.ActionClickListener
import app.callbacks3.ListenerAdapter
import app.config2.FeatureGroup
import app.config2.NewFeaturesTag
import app.listing.FeatureListAdapter
import app.util4.ActionState
import app.util4.AdViewBinder
import app.util4.AnalyticsLogger
import app.log.DebugLog
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.view.SafeFlexboxLayoutManager
import kotlin.math.floor

class FeatureBottomSheet(
    val activity: FragmentActivity,
    val requestKey: String,
    val callback: Callback?
) :
    BaseBottomSheetDialog(activity, R.style.FeatureBottomSheetDialogTheme) {

    var scrollView: ScrollView? = null
    var editText: AppCompatEditText? = null
    var adapter: FeatureListAdapter? = null

    var hintView: AppCompatTextView? = null
    var emptyView: View? = null
    var titleView: AppCompatTextView? = null
    var iconView: AppCompatImageView? = null
    var footerView: View? = null

    /**
     * mode and isSearching feed updateDoneButton; with mode 0 the button is never selected.
     */
    var mode = 0
    var hasChanged = false
    var isSearching = false

    var linearLayoutManager: LinearLayoutManager? = null
    var flexLayoutManager: SafeFlexboxLayoutManager? = null
    var recyclerView: RecyclerView? = null
    var doneButton: AppCompatTextView? = null
    /**
     * Master list; the adapter is only ever given new ArrayList copies of it, so later edits to
     * features reach the adapter only through replaceItems.
     */
    val features = ArrayList<NewFeaturesTag>()

    val stateListener = PlaybackCallback(this)

    /**
     * When a callback is present, it must be a ListenerAdapter whose target is a MainActivity; the
     * casts run before super.dismiss.
     */
    override fun dismiss() {
        callback?.also {
            MainActivity.onFeatureSheetDismissed((it as ListenerAdapter).target as MainActivity, hasChanged)
        }
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_features
    }

    override fun setupBeforeContent() {
        // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the edit text take focus and bring up
        // the soft keyboard. ADJUST_RESIZE resizes the window for the keyboard, while STATE_HIDDEN
        // keeps the keyboard closed when the sheet opens.
        window?.let {
            it.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            it.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
            )
        }
        AnalyticsLogger.logFeedback("request_show_$requestKey")
        // Cleared first so that a repeated setup does not stack entries from several groups.
        features.clear()
        // Pick one of the four feature groups at random
        val r = floor(0 + Math.random() * 4).toInt()
        // Math.random is in [0, 1), so r runs from 0 to 3. For example, 0.62 * 4 = 2.48 floors to
        // 2 and selects GROUP3.
        when (r) {
            0 -> features.addAll(FeatureGroup.GROUP1.getFeatures(activity))
            1 -> features.addAll(FeatureGroup.GROUP2.getFeatures(activity))
            2 -> features.addAll(FeatureGroup.GROUP3.getFeatures(activity))
            3 -> features.addAll(FeatureGroup.GROUP4.getFeatures(activity))
            else -> features.addAll(FeatureGroup.GROUP1.getFeatures(activity))
        }
        // Runs before the extra entry is appended, so only group entries are logged.
        features.toList().forEach {
            AnalyticsLogger.logFeedback("request_sort_show_${it.logName}")
        }

        val exampleAction = context.getString(R.string.share)
        // Appended after the group entries, so it is always listed last.
        features.add(
            NewFeaturesTag(
                R.drawable.ic_chat_32dp, "New Feature", exampleAction, ""
            )
        )
        DebugLog.debugPrint("frcv FeatureLit $features")
        val list = ArrayList<NewFeaturesTag>(features)
        adapter = FeatureListAdapter(activity, list, stateListener)
        // With hiding disabled and the callback below switching any drag to expanded, the sheet
        // cannot be dragged closed.
        behavior.isHideable = false
        behavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // While dragging (1), snap the sheet to expanded (3)
                    if (newState == 1) {
                        behavior.state = 3
                    }
                }
            }
        )
    }

    override fun setupAfterContent() {
        titleView = findViewById(R.id.filter_title)
        editText = findViewById(R.id.edit_text)
        doneButton = findViewById(R.id.done_button)
        scrollView = findViewById(R.id.search_root)
        hintView = findViewById(R.id.no_options_text_view)
        emptyView = findViewById(R.id.no_options_layout)
        iconView = findViewById(R.id.ic)
        footerView = findViewById(R.id.cl_confirm)


        findViewById<View>(R.id.cancel_text_view)?.setOnClickListener(
            StorageSettingsClickListener(this, 1)
        )
        titleView?.paint
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.post(ActionRunnable(this, 3))

        // The adapter was built in setupBeforeContent; it is attached here and then reloaded with
        // a fresh copy of features.
        recyclerView?.adapter = adapter
        adapter?.replaceItems(ArrayList(features))

        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Toggles between the input and hint styles depending on whether the text is empty.
            // The hint colour is set after the style so the style cannot override it. The done
            // button is then recomputed because its state depends on the text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    editText?.setTextAppearance(context, R.style.input_text_new)
                } else {
                    editText?.setTextAppearance(context, R.style.input_hint_new)
                    editText?.setHintTextColor(Color.parseColor("#7886A6"))
                }
                updateDoneButton()
            }
        })
        editText?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Runs after every edit and scrolls the search root to its bottom.
                scrollView?.fullScroll(ScrollView.FOCUS_DOWN)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        editText?.isFocusable = true
        editText?.isFocusableInTouchMode = true
        editText?.setOnTouchListener(FilterListAdapter(this))

        window?.let {
            it.decorView?.let { view ->
                ActionState().also { actionState ->
                    view.viewTreeObserver.addOnGlobalLayoutListener(
                        AdViewBinder(view, actionState)
                    )
                    actionState.listener = Any()
                }
            }
        }
        doneButton?.setOnClickListener(ActionClickListener(this, 1))
    }

    fun updateDoneButton() {
        doneButton?.apply {
            // Selected unless mode is 0, or a search is running with empty text in mode 1. For
            // example, mode 1 while searching with "" gives false, mode 1 with "a" gives true, and
            // mode 2 gives true. A null editText counts as non-empty.
            isSelected = !(mode == 0 || isSearching && editText?.text?.toString()
                ?.isEmpty() == true && mode == 1)
        }
    }

    fun setupLayoutManager() {
        recyclerView?.also {
            // The cast requires the recycler view's parent to be a ConstraintLayout, or it throws.
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.setMarginStart(context.resources.getDimensionPixelSize(R.dimen.dp_24))
            params.setMarginEnd(context.resources.getDimensionPixelSize(R.dimen.dp_20))
            it.layoutParams = params
        }

        // Created only on the first call; later calls reuse the same manager.
        if (flexLayoutManager == null) {
            flexLayoutManager = SafeFlexboxLayoutManager(activity).also {
                it.w(0)
                it.x()
                it.v(0)
            }
        }

        flexLayoutManager?.run {
            recyclerView?.layoutManager = flexLayoutManager
            adapter?.replaceItems(ArrayList(features))
        }
    }

    interface Callback

    companion object Factory {
        @JvmField
        var sAllowShow = false
        /**
         * listener defaults to null, in which case dismiss skips the MainActivity report.
         * initContent is called before the sheet is returned.
         */
        fun create(
            context: FragmentActivity,
            requestKey: String,
            listener: ListenerAdapter? = null
        ): FeatureBottomSheet {
            return FeatureBottomSheet(context, requestKey, listener).apply { initContent() }
        }
    }
}
