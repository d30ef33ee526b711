/*
 * Reports whether an operation succeeded or failed, without result data.
 */
package app.util4

interface ResultCallback {
    fun onSuccess()
    fun onFailure()
}
