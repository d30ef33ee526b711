/*
 * Gives activities a colored status bar strip on API 35 and later. onCreate finds or adds a
 * placeholder view tagged "StatusBarPlaceholder" in the decor, colors it, and passes it with the
 * content view to StatusBarInsetsListener, which sizes the strip and pads the content on each
 * inset pass. setStatusBarColor2 later recolors the same tagged view, and
 * setContentBackgroundColor paints the content. Below API 35 both methods use the base class or
 * the window's navigation bar color instead. The class also routes an activity-result launcher to
 * a replaceable listener and runs ActivityTracker's pending actions whenever the window gains
 * focus.
 */
package app.ads2

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.lifecycle.ActivityTracker
import app.language.StatusBarUtil
import app.log.ErrorLogger
import app.ui2.BaseActivity
import app.window.applyWindowFlags

abstract class BaseStatusBarActivity : BaseActivity() {

	/**
	 * Read by resultLauncher's callback when each result arrives, so it can be set or cleared at
	 * any time before then.
	 */
	@JvmField
	var resultListener: ResultListener? = null
	/**
	 * This is registered during construction because androidx requires registration before the
	 * activity is started. A result that arrives while no listener is set is dropped.
	 */
	val resultLauncher: ActivityResultLauncher<Intent> =
		registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultListener?.onResult(it) }

	/**
	 * Stored by setStatusBarColor2 on API 35+ and applied to the strip in onCreate.
	 */
	private var statusBarColor=Color.WHITE
	private var contentBackgroundColor= Color.WHITE
	/**
	 * Passed to isAppearanceLightStatusBars in onCreate; setStatusBarColor2 updates it.
	 */
	private var lightIcons: Boolean =true

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// On API 35+ these values set the content color and the status bar icon appearance.
		var currentContentBackgroundColor=contentBackgroundColor
		var currentTextColor=lightIcons
		// Below API 35, or on the welcome screen, onCreate changes nothing beyond the base class.
		if (Build.VERSION.SDK_INT < 35 || isWelcomeScreen()) {
			return
		}
		val content: ViewGroup = findViewById(android.R.id.content)
		content.setBackgroundColor(currentContentBackgroundColor)

		// From API 35 on, the status bar area is filled by a tagged placeholder view in the decor
		val rootView = window.decorView as ViewGroup
		var placeholder: View? = null
		// Only the decor's direct children are searched, and the first view carrying the tag is
		// reused instead of adding another.
		for (index in 0 until rootView.childCount) {
			val child = rootView.getChildAt(index) ?: throw IndexOutOfBoundsException()
			if (child.tag == "StatusBarPlaceholder") {
				placeholder = child
				break
			}
		}
		if (placeholder == null) {
			placeholder = View(window.context).apply { tag = "StatusBarPlaceholder" }
		}
		placeholder.setBackgroundColor(statusBarColor)
		// Only a strip not yet in the decor is added. Its starting height is 0 on the guide screen
		// and the status bar height otherwise, and the insets listener resizes it on each pass.
		if (rootView.indexOfChild(placeholder) == -1) {
			rootView.addView(
				placeholder,
				ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (isGuideScreen()) 0 else StatusBarUtil.getStatusBarHeight(this))
			)
		}

		val statusBarInsetsListener = StatusBarInsetsListener(this, this, placeholder, content, rootView)
		ViewCompat.setOnApplyWindowInsetsListener(rootView, statusBarInsetsListener)

		val controller = WindowInsetsControllerCompat(window, window.decorView)
		controller.isAppearanceLightStatusBars = currentTextColor
		window.applyWindowFlags()
	}

	override fun onDestroy() {
		// Detaches the listener, which holds references to this activity and its views, from the
		// decor it was installed on.
		ViewCompat.setOnApplyWindowInsetsListener(window.decorView, null)
		super.onDestroy()
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		if (hasFocus) {
			// Runs over a copy, so an action that changes pendingActions does not break this loop.
			// This loop removes nothing, so any action still in the list runs again at the next
			// focus gain.
			val iterator = ActivityTracker.pendingActions.toList().iterator()
			while (iterator.hasNext()) {
				iterator.next().invoke(this)
			}
		}
	}

	/**
	 * On API 35+ the stored values change, the flag is applied to both status and navigation bar
	 * icons, and the tagged strip is recolored if it exists.
	 */
	final override fun setStatusBarColor2(color: Int, lightIcons: Boolean) {
		if (Build.VERSION.SDK_INT < 35) {
			super.setStatusBarColor2(color, lightIcons)
		} else {
			statusBarColor = color
			this.lightIcons = lightIcons
			var controller = WindowInsetsControllerCompat(window, window.decorView)
			controller.isAppearanceLightStatusBars = lightIcons
			controller = WindowInsetsControllerCompat(window, window.decorView)
			controller.isAppearanceLightNavigationBars = lightIcons
			val decor: ViewGroup = window.decorView as ViewGroup
			var view: View? = null
			var i = 0
			while (i < decor.childCount) {
				val childAt=decor.getChildAt(i)?:throw IndexOutOfBoundsException()
				i++
				if (childAt.tag == "StatusBarPlaceholder") {
					view = childAt
					break
				}
			}
			view?.setBackgroundColor(statusBarColor)
		}
	}

	/**
	 * Open so that a subclass can also skip the API 35+ setup in onCreate.
	 */
	open fun isWelcomeScreen()=javaClass.name == "pdf.scanner.scannerapp.free.pdfscanner.guide.WelcomeActivity"

	/**
	 * The guide draws under the status bar: no strip and no top padding. The welcome and guide
	 * screens are matched by class name so that this base class does not depend on them.
	 */
	fun isGuideScreen() = javaClass.name == "pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity"
	/**
	 * On API 35+ the color is recorded and painted on the content view, and a failure is logged
	 * instead of thrown. Below 35 the navigation bar is colored instead.
	 */
	fun setContentBackgroundColor(backgroundColor: Int) {
		if(Build.VERSION.SDK_INT >= 35) {
			this.contentBackgroundColor =backgroundColor
			window.applyWindowFlags()
			try {
				findViewById<ViewGroup>(android.R.id.content).setBackgroundColor(backgroundColor)
			} catch (e: Exception) {
				ErrorLogger.logError("gsggtgf",e)
			}

		}
		else{
			window?.setNavigationBarColor(backgroundColor)
		}
	}

	interface ResultListener {
		fun onResult(result: ActivityResult)
	}

}
