/*
 * Holds the locked and dirty flags in one lazily created instance that every caller of getInstance
 * shares.
 */
package app.cachefile

class CacheFlags {
    var locked = false
    var dirty = false

    companion object {
        @Volatile
        private var instance: CacheFlags? = null

        fun getInstance(): CacheFlags {
            // Volatile double-checked locking: the second check stops two racing first calls from
            // creating separate instances.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CacheFlags()
                    }
                }
            }
            return instance!!
        }
    }
}
