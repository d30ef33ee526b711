/*
 * Adds a row of stars to the feedback screen and uses its own layout. The "ei_stars" extra,
 * defaulting to -1, sets how many stars start selected, and each star view gets a throttled
 * GPCountListener with its index. updateStarViews selects star i when i < selectedStars, so 3
 * lights indices 0 to 2 and -1 lights none.
 */
package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.view.ViewGroup
import androidx.core.view.children
import app.context.GPCountListener
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class FeedbackGPActivity : FeedbackActivity() {

    lateinit var glStars: ViewGroup
    var selectedStars: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_companion
    }

    override fun initViews() {
        super.initViews()
        selectedStars = intent.getIntExtra("ei_stars", -1)
    }

    override fun initData() {
        super.initData()
        glStars = findViewById(R.id.ll_stars)
        glStars.children.forEachIndexed { index, view ->
            view.setThrottledClickListener(600L, block = GPCountListener(this, index))
        }
        updateStarViews()
    }

    fun updateStarViews() {
        glStars.children.forEachIndexed { index, view ->
            view.isSelected = index < selectedStars
        }
    }
}
