package app.ads

import android.view.ViewGroup

/** Puts a loaded native ad view into [container] (the exit sheet's ad slot) when [attachView] runs. */
interface ViewMover {
    var container: ViewGroup?

    fun attachView()
}
