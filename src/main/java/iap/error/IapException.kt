/*
 * Exception carrying an integer error code, with throwable as its cause.
 */
package iap.error

class IapException(
    val errorCode: Int,
    val throwable: Throwable
) : Exception(throwable)
