// Stands in for AndroidX Navigation's NavController/NavHost (androidx.navigation, not served from
// Maven Central): navigate(id) opens what the host registered for that destination id.
package androidx.navigation

import android.content.Context
import android.os.Bundle

open class NavController(val context: Context) {
    private val destinations = HashMap<Int, (Bundle?) -> Unit>()

    /** Registers what [navigate] does for destination [id]. */
    fun addDestination(id: Int, open: (Bundle?) -> Unit) {
        destinations[id] = open
    }

    fun navigate(resId: Int) {
        navigate(resId, null)
    }

    fun navigate(resId: Int, args: Bundle?) {
        val open = destinations[resId]
            ?: throw IllegalArgumentException("Navigation destination " + context.resources.getResourceName(resId) + " is unknown to this NavController")
        open(args)
    }
}

interface NavHost {
    val navController: NavController
}
