/*
 * On each pass, the listener resizes the strip, pads the content by navigation bar insets, and
 * zeroes the decor's top padding. The insets are returned unconsumed, so later listeners still see
 * them.
 */
package app.ads2

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Sizes the status bar placeholder and pads the content view by the system bar
 * insets, each capped at 100dp.
 */
class StatusBarInsetsListener(
	val activity: BaseStatusBarActivity,
	val host: BaseStatusBarActivity,
	val statusBarPlaceholder: View,
	val contentGroup: ViewGroup,
	val decorGroup: ViewGroup,
) : OnApplyWindowInsetsListener {

	override fun onApplyWindowInsets(
		v: View,
		insets: WindowInsetsCompat,
	): WindowInsetsCompat {
		// This is 100dp in pixels, rounded. For example, density 2.75 gives 275 + 0.5 = 275.5,
		// which truncates to 275.
		val baseline =
			(100 * activity.getResources().displayMetrics.density + 0.5)
				.toInt()
		val statusBarHeight =
			if (host.isGuideScreen()) {
				0
			} else {
				insets.getInsets(WindowInsetsCompat.Type.statusBars()).top.coerceAtMost(baseline)
			}

		statusBarPlaceholder.layoutParams =
			statusBarPlaceholder.layoutParams.apply { height = statusBarHeight }

		val systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
		val sysMax =
			(100 * activity.getResources().displayMetrics.density + 0.5)
				.toInt()
		val left = if (systemBars.left > sysMax) sysMax else systemBars.left
		val right = if (systemBars.right > sysMax) sysMax else systemBars.right
		val bottom =
			if (systemBars.bottom > sysMax) sysMax else systemBars.bottom

		// The watermark editor keeps its input above the keyboard
		val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
		// The keyboard height is used uncapped, and only when it is positive; otherwise the capped
		// navigation bar bottom applies.
		val finalBottom =
			if (host.javaClass.name == "pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity" && imeBottom > 0) {
				imeBottom
			} else {
				bottom
			}

		contentGroup.setPadding(left, statusBarHeight, right, finalBottom)

		// Only the decor's top padding is forced to 0, and its other sides are kept as they are.
		decorGroup.setPadding(
			decorGroup.paddingLeft,
			0,
			decorGroup.paddingRight,
			decorGroup.paddingBottom,
		)

		return insets
	}
}
