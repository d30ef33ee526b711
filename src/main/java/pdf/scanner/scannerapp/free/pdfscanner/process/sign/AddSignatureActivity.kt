/*
 * Lets the user draw a signature on a pad in landscape, with a horizontal color list for the pen
 * and undo and redo buttons whose enabled state and tint follow the pad. Each view and both tint
 * colors come from lazy initializer objects, so nothing is built until its value is first read.
 * initViews wires the click handlers, the color adapter and a pad listener whose callbacks refresh
 * the buttons, then sets their first state. initData records the screen's first showing in an
 * in-memory flag and in a preference, so the first-show event is logged only once.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.sign

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.a.SignaturePad
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseActivity
import clicks.UndoClickListener
import document.ColorPalette
import com.moloco.sdk.internal.C_2
import com.moloco.sdk.internal.D_2
import app.data.AppSettings
import app.data.FileDataRepo as FileRepository
import data.UsageFlags
import dialogs.WidthLimitedDialogFragment
import viewlazy.ActionViewInitializer as LazyViewInitializer
import app.ui.factory.LazyProvider
import app.ui.factory.LazyViewProvider
import app.ui.factory.LazyViewSupplier as LazyViewSupplier2
import lazyinit.SignaturePadInitializer
import app.click.ButtonActionLambda
import app.click.SettingsToggleLambda as ViewClickCallback
import app.click.ViewClickHandler
import signature.SignatureColorAdapter
import app.language.AppPreferences as PrefsHelper
import utils.EventTracker
import utils.ViewUtils
import viewsupport.ClickHandler
import app.filter.ui.LazyViewSupplier

class AddSignatureActivity : BaseActivity() {
    var widthLimitedDialog: WidthLimitedDialogFragment? = null
    /**
     * Each lazy runs its initializer once, on the first read of value, and reuses the result
     * afterwards; the casts at each use site rely on the initializer returning that view type.
     */
    val actionView = lazy(LazyViewInitializer(this, 5))
    val signaturePadView = lazy(SignaturePadInitializer(this, 2))
    val actionLayout = lazy(LazyProvider(this, 5))
    val rvPenColors = lazy(LazyViewSupplier2(this, 4))
    val ivUndo = lazy(LazyViewProvider(this, 4))
    val ivRedo = lazy(LazyViewSupplier(this, 5))
    /**
     * Both tints are read as Number and turned into Int colors inside updateButtonStates.
     */
    val disabledTint = lazy(C_2(7))
    val enabledTint = lazy(D_2(7))

    companion object {
        const val NO_VALUE = 0

        /** Read by the Java click lambdas before they cast to this screen. */
        const val STATIC_INIT = 0
    }

    override fun getLayoutId(): Int
        = 2131558430

    override fun onCreate(savedInstanceState: Bundle?) {
        // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; it is requested before super.onCreate,
        // so the request comes ahead of any base-class setup.
        setRequestedOrientation(0)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        EventTracker.logEvent("addsignature_show")
    }

    override fun initData() {
        if (getIntent().hasExtra("ee_fi")) {
            val fileId: Long = getIntent().getLongExtra("ee_fi", -1L)
            FileRepository.getInstance(this).findFileById(fileId)
        }

        val flags = UsageFlags.getInstance(this)
        // The in-memory flag is filled from preference "a_pb_us" only while it is null, and it
        // defaults to true when the key was never written, so a fresh install counts as a first
        // show.
        if (flags.isFirstShow == null) {
            flags.isFirstShow = PrefsHelper.getInstance(flags.context).prefs.getBoolean("a_pb_us", true)
        }
        val value = flags.isFirstShow
        // On a first show both copies are cleared: the preference keeps later launches from
        // logging again, and the in-memory value covers the rest of this process.
        if (value != null && value) {
            EventTracker.logEvent("addsignature_show_first")
            val flags1 = UsageFlags.getInstance(this)
            flags1.isFirstShow = false
            PrefsHelper.getInstance(flags1.context).putBoolean("a_pb_us", false)
        }
    }

    override fun initViews() {
        val view: View = findViewById<View>(2131362582)
        ViewUtils.onClick(ButtonActionLambda(this, 5), view)
        (rvPenColors.value as RecyclerView).setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        val colorAdapter = SignatureColorAdapter(this, this)
        (rvPenColors.value as RecyclerView).setAdapter(colorAdapter)
        val itemAnimator = (rvPenColors.value as RecyclerView).getItemAnimator()
        (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // The pad starts with the palette color at the index saved in settings.
        signaturePad.setPenColor(ColorPalette.colorAt(AppSettings.getInstance(this).penColorIndex))
        ViewUtils.onClick(ViewClickCallback(this, 5), actionView.value as View)
        ViewUtils.onClick(ViewClickHandler(this, 8), actionLayout.value as ViewGroup)
        (ivUndo.value as AppCompatImageView).setOnClickListener(UndoClickListener(this, 3))
        (ivRedo.value as AppCompatImageView).setOnClickListener(ClickHandler(this, 4))
        // Callbacks a and c refresh both buttons and b makes both visible, so the buttons stay in
        // step with the pad after each of those events.
        signaturePad.setOnSignedListener(object : SignaturePad.c_2 {
            override fun a() {
                updateButtonStates()
            }

            override fun b() {
                (ivUndo.value as AppCompatImageView).setVisibility(View.VISIBLE)
                (ivRedo.value as AppCompatImageView).setVisibility(View.VISIBLE)
            }

            override fun c() {
                updateButtonStates()
            }
        })

        // Called once here so the buttons have a correct state before any pad callback fires.
        updateButtonStates()
    }

    val signaturePad: SignaturePad
        get() = signaturePadView.value as SignaturePad

    /**
     * Each button is enabled only while its collection on the pad (v for undo, w for redo) is
     * non-empty, and uses disabledTint when that collection is empty and enabledTint otherwise;
     * for example, with one entry in v and w empty, undo is enabled and uses enabledTint, while
     * redo is disabled and uses disabledTint.
     */
    fun updateButtonStates() {
        (ivUndo.value as AppCompatImageView).setEnabled(!signaturePad.v.isEmpty())
        val value: ImageView = (ivUndo.value as AppCompatImageView)
        val empty: Boolean = signaturePad.v.isEmpty()
        value.setImageTintList(
            ColorStateList.valueOf(
                if (empty) (disabledTint.value as Number).toInt() else (enabledTint.value as Number).toInt()
            )
        )
        (ivRedo.value as AppCompatImageView).setEnabled(!signaturePad.w.isEmpty())
        (ivRedo.value as AppCompatImageView).setImageTintList(
            ColorStateList.valueOf(
                if (signaturePad.w.isEmpty()
                ) (disabledTint.value as Number).toInt() else (enabledTint.value as Number).toInt()
            )
        )
    }
}
