/*
 * Holds a HomeFragment together with its FragmentActivity as one value.
 */
package app.melbeno.sync

import androidx.fragment.app.FragmentActivity

class ListFragmentContext(@JvmField val listFragment: HomeFragment, @JvmField val activity: FragmentActivity)
