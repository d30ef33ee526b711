/*
 * Exposes a single shared DefaultSerializersModule instance as a top-level value.
 */
package app.serialization.modules

val defaultModules = DefaultSerializersModule()
