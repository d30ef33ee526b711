/*
 * Subclasses b_2 for any non-null T, adding no members of its own.
 */
package serialization

import app.buffer.b_2

class GenericSerializer<T : Any> : b_2<T>()
