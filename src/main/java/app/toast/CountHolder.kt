package app.toast

import holder.BaseHolder

/**
 * count stays null until something assigns it, so readers must handle the null case.
 */
class CountHolder : BaseHolder() {
    @JvmField var count: Int? = null
    /** The pool the sound [count] was loaded into (the camera's shutter sound). */
    @JvmField var soundPool: android.media.SoundPool? = null
}
