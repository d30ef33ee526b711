/*
 * Inset listener that sets the placeholder view's height to the navigation-bar inset and uses the
 * same value as the content container's bottom padding. The value is capped at 100 dp.
 */
package app.ui2

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

class NavigationBarInsetListener(
    private val activity: Activity,
    private val placeholderView: View,
    private val contentContainer: ViewGroup
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // At density 3 the cap is 300 px: a 132 px inset is used as is, while a 400 px inset
        // becomes 300.
        val max = (100f * activity.resources.displayMetrics.density + 0.5).toInt()
        val real = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        val bottom = if (real > max) max else real

        // 1. Ép chiều cao placeholder để giữ chỗ
        val lp = placeholderView.layoutParams
        lp.height = bottom
        placeholderView.layoutParams = lp

        // 2. Ép padding để đẩy nội dung lên ngay sát trên placeholder
        contentContainer.setPadding(
            contentContainer.paddingLeft,
            contentContainer.paddingTop,
            contentContainer.paddingRight,
            bottom
        )
        // The insets are returned unconsumed.
        return insets
    }
}
