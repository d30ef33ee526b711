/*
 * Holds one shared PlatformSuppressor, created on first access.
 */
package throwable.util

import platform.PlatformSuppressor

object DefaultInstanceHolder {
  @JvmField
  val instance = PlatformSuppressor()
}
