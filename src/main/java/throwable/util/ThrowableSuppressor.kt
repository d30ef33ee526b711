/*
 * Attaches a suppressed exception to a throwable through reflection. The method lookup runs once,
 * in a nested holder.
 */
package throwable.util

import java.lang.reflect.Method

open class ThrowableSuppressor {

  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    // When the runtime has no such method, this call does nothing.
    SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
  }

  // Methods resolved by reflection; null when the runtime's Throwable has none.
  object SuppressedMethodHolder {

    @JvmField
    val addSuppressedMethod: Method? =
      Throwable::class.java.methods.firstOrNull {
        // Requiring exactly one Throwable parameter selects the single-argument overload.
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
      }

    val getSuppressedMethod: Method? =
      Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
  }
}
