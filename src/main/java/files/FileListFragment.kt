package files

import androidx.fragment.app.Fragment

/** A list of files whose action button is handled by the hosting screen. */
open class FileListFragment : Fragment() {
    interface Listener {
        fun onActionClick()

        /** The list was closed. */
        fun onClose() {}
    }

    var listener: Listener? = null

    /** The list shows no ad of its own. */
    open fun showAd() {}
}
