/*
 * Task lifecycle hooks with empty defaults, so implementers override only what they use.
 */
package app.mivora

interface TaskListener {
    fun onStart() {
    }

    fun onComplete() {
    }

    fun onProgress(progress: Long?) {
    }
}
