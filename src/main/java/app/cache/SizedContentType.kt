/*
 * Content type that carries only an integer size.
 */
package app.cache

class SizedContentType(val size: Int) : CacheBody.ContentType()
