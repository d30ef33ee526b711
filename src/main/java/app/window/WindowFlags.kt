package app.window

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Draws the app edge to edge (API 35 and later): the system bars are transparent and the content
 * lays out behind them; BaseStatusBarActivity then pads it by the insets.
 */
fun Window.applyWindowFlags() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
    statusBarColor = Color.TRANSPARENT
    navigationBarColor = Color.TRANSPARENT
}
