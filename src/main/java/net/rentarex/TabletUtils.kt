package net.rentarex

import android.content.Context

object TabletUtils {
    /** A screen at least 600 dp wide on its shortest side counts as a tablet. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600
}
