package jobs

/** Told once every background job of the camera screen has finished. */
interface FinishCallback {
    fun allJobDone()
}
