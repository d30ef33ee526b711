// Stands in for androidx.navigation.fragment.findNavController (navigation-fragment-ktx, not served
// from Maven Central): the nearest parent fragment or host activity that is a NavHost.
@file:JvmName("FragmentKt")
package androidx.navigation.fragment

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavHost

fun Fragment.findNavController(): NavController {
    var fragment: Fragment? = this
    while (fragment != null) {
        if (fragment is NavHost) return fragment.navController
        fragment = fragment.parentFragment
    }
    val host = activity
    if (host is NavHost) return host.navController
    throw IllegalStateException("Fragment $this does not have a NavController set")
}
