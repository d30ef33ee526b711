/*
 * Returns the version that AdPaidEventLogger.getVersion reports, unchanged.
 */
package app.version

object SdkVersionHolder {
    fun getSdkVersion(): Int = AdPaidEventLogger.getVersion()
}
