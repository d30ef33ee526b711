/*
 * Provides the entry, key and value views of MutableMap on top of the index-based storage of
 * BaseArrayMap. Each view is built on first access and cached in a field. The views hold no data
 * of their own: every read or change goes to the enclosing map through keyAt, valueAt, indexOfKey,
 * indexOfValue, setValueAt and removeAt, so edits made through a view show in the map and the
 * reverse. KeyIterator and ValueIterator hand index access and removal to ArrayIterator, while
 * MapEntryIterator walks indices itself and doubles as the entry it returns.
 */
package collection

open class MapViews<K, V> : BaseArrayMap<K, V>, MutableMap<K, V> {

    /**
     * Each cached view is null until its property is first read, then reused for the life of the
     * map.
     */
    var entrySetView: EntrySetView? = null
    var keySetView: KeySetView? = null
    var valuesView: ValuesView? = null

    constructor() : super()

    constructor(initialCapacity: Int) : super(initialCapacity)

    constructor(lattice: BaseArrayMap<K, V>?) : super(lattice)

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() {
            // Builds the entry view on the first read and stores it, so every later read of
            // entries, like keys and values below, returns the same instance.
            var view = this.entrySetView
            if (view == null) {
                view = EntrySetView()
                this.entrySetView = view
            }
            return view
        }

    override val keys: MutableSet<K>
        get() {
            var view = this.keySetView
            if (view == null) {
                view = KeySetView()
                this.keySetView = view
            }
            return view!!
        }

    /**
     * Returns false at the first key the base map lacks, so an empty collection yields true;
     * KeySetView.containsAll and KeySetView.equals both rely on this.
     */
    fun containsAllKeys(collection: Collection<*>): Boolean {
        for (key in collection) {
            if (!super.containsKey(key as K)) {
                return false
            }
        }
        return true
    }

    /**
     * Reports a change by comparing sizes before and after, so absent or repeated keys add
     * nothing, and the result is true only if at least one key was really removed; a null
     * collection throws at the !!.
     */
    fun removeAllKeys(collection: Collection<*>?): Boolean {
        val oldsize = size
        for (key in collection!!) {
            super.remove(key as K)
        }
        return oldsize != size
    }

    /**
     * Reserves room once for the case where every incoming key is new, e.g. size 3 plus 4 incoming
     * asks ensureCapacity for 7, then stores each pair through the indexed set so existing keys
     * get their value replaced.
     */
    override fun putAll(map: Map<out K, V>) {
        ensureCapacity(size + map.size)
        for (entry in map.entries) {
            this[entry.key] = entry.value
        }
    }

    override val values: MutableCollection<V>
        get() {
            var view = valuesView
            if (view == null) {
                view = ValuesView()
                valuesView = view
            }
            return view
        }

    /**
     * The set's size is read live from the map, and iteration goes through MapEntryIterator;
     * adding throws, while removal from AbstractMutableSet works through that iterator's remove.
     */
    inner class EntrySetView :
        AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {

        override val size: Int
            get() = this@MapViews.size

        override fun iterator(): MutableIterator<MutableMap.MutableEntry<K, V>> {
            return MapEntryIterator()
        }

        override fun add(element: MutableMap.MutableEntry<K, V>): Boolean =
            throw UnsupportedOperationException()
    }

    // KeySetView 实现 MutableSet<K> 接口
    inner class KeySetView : MutableSet<K> {
        override val size: Int
            get() = this@MapViews.size

        override fun isEmpty(): Boolean = this@MapViews.isEmpty()

        override fun contains(element: K): Boolean = this@MapViews.containsKey(element)

        override fun containsAll(elements: Collection<K>): Boolean =
            this@MapViews.containsAllKeys(elements)

        override fun iterator(): MutableIterator<K> = KeyIterator()

        override fun add(element: K): Boolean = throw UnsupportedOperationException()

        override fun addAll(elements: Collection<K>): Boolean =
            throw UnsupportedOperationException()

        /**
         * Deletes the slot that indexOfKey finds; a negative index means the key is absent and the
         * map is left unchanged.
         */
        override fun remove(element: K): Boolean {
            val index = this@MapViews.indexOfKey(element)
            if (index >= 0) {
                this@MapViews.removeAt(index)
                return true
            }
            return false
        }

        override fun removeAll(elements: Collection<K>): Boolean =
            this@MapViews.removeAllKeys(elements)

        /**
         * Walks from the last index down to 0 so that removing slot i cannot move the lower slots
         * still to be checked; e.g. with keys a, b, c and elements {b}, index 2 removes c, index 1
         * keeps b and index 0 removes a.
         */
        override fun retainAll(elements: Collection<K>): Boolean {
            val oldsize = this@MapViews.size
            for (i in this@MapViews.size - 1 downTo 0) {
                if (!elements.contains(this@MapViews.keyAt(i))) {
                    this@MapViews.removeAt(i)
                }
            }
            return oldsize != this@MapViews.size
        }

        override fun clear() = this@MapViews.clear()

        /**
         * Equal to any Set of the same size whose every element is a key here; a
         * NullPointerException or ClassCastException thrown during the lookup counts as not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Set<*>) return false
            try {
                val s = other
                return this@MapViews.size == s.size && this@MapViews.containsAllKeys(s)
            } catch (_: NullPointerException) {
                return false
            } catch (_: ClassCastException) {
                return false
            }
        }

        /**
         * Sums the key hashes with null as 0, so the order of keys does not matter and equal key
         * sets hash alike; e.g. keys hashing to 3 and 5 give 8.
         */
        override fun hashCode(): Int {
            var result = 0
            var i = this@MapViews.size - 1
            while (i >= 0) {
                val key = this@MapViews.keyAt(i)
                result += key?.hashCode() ?: 0
                i--
            }
            return result
        }
    }

    // ValuesView 实现 MutableCollection<V> 接口
    inner class ValuesView : MutableCollection<V> {
        override val size: Int
            get() = this@MapViews.size

        override fun isEmpty(): Boolean = this@MapViews.isEmpty()

        override fun contains(element: V): Boolean = this@MapViews.indexOfValue(element) >= 0

        override fun containsAll(elements: Collection<V>): Boolean {
            for (v in elements) {
                if (!contains(v)) return false
            }
            return true
        }

        override fun iterator(): MutableIterator<V> = ValueIterator()

        override fun add(element: V): Boolean = throw UnsupportedOperationException()

        override fun addAll(elements: Collection<V>): Boolean =
            throw UnsupportedOperationException()

        /**
         * Removes only the entry that indexOfValue reports, so when several keys share the value,
         * one entry goes per call.
         */
        override fun remove(element: V): Boolean {
            val index = this@MapViews.indexOfValue(element)
            if (index >= 0) {
                this@MapViews.removeAt(index)
                return true
            }
            return false
        }

        /**
         * Counts down for the same reason as KeySetView.retainAll; changed is set on each match
         * instead of comparing sizes.
         */
        override fun removeAll(elements: Collection<V>): Boolean {
            var changed = false
            var i = this@MapViews.size - 1
            while (i >= 0) {
                val element = this@MapViews.valueAt(i)
                if (elements.contains(element)) {
                    this@MapViews.removeAt(i)
                    changed = true
                }
                i--
            }
            return changed
        }

        override fun retainAll(elements: Collection<V>): Boolean {
            var changed = false
            var i = this@MapViews.size - 1
            while (i >= 0) {
                val element = this@MapViews.valueAt(i)
                if (!elements.contains(element)) {
                    this@MapViews.removeAt(i)
                    changed = true
                }
                i--
            }
            return changed
        }

        override fun clear() = this@MapViews.clear()
    }


    /**
     * The iterator returns itself from next, so the single entry object always points at the
     * current index and is only usable until the next call to next or remove; touching it before
     * next or after remove throws IllegalStateException.
     */
    inner class MapEntryIterator :
        MutableIterator<MutableMap.MutableEntry<K, V>>,
        MutableMap.MutableEntry<K, V> {
        /**
         * index is the current slot, -1 before the first next; endIndex is the last slot, taken at
         * creation and lowered by remove, e.g. size 3 gives endIndex 2 and hasNext holds at index
         * -1, 0 and 1, giving three entries.
         */
        internal var index: Int = -1
        internal var endIndex: Int = this@MapViews.size - 1
        internal var entryValid: Boolean = false

        override fun hasNext(): Boolean {
            return index < endIndex
        }

        override fun next(): MutableMap.MutableEntry<K, V> {
            if (!hasNext()) throw NoSuchElementException()
            index++
            entryValid = true
            return this
        }

        /**
         * Steps index and endIndex back after removing so the next call to next reads whatever now
         * occupies the removed slot; entryValid turns false, so a second remove without next
         * throws.
         */
        override fun remove() {
            if (!entryValid) throw IllegalStateException()
            this@MapViews.removeAt(index)
            index--
            endIndex--
            entryValid = false
        }

        override val key: K
            get() {
                if (!entryValid) throw IllegalStateException(
                    "This container does not support retaining Map.Entry objects"
                )
                return this@MapViews.keyAt(index)
            }

        override val value: V
            get() {
                if (!entryValid) throw IllegalStateException(
                    "This container does not support retaining Map.Entry objects"
                )
                return this@MapViews.valueAt(index)
            }

        override fun setValue(value: V): V {
            if (!entryValid) throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
            // Writes through to the map at the current index and returns whatever setValueAt
            // returns.
            return this@MapViews.setValueAt(index, value)
        }

        /**
         * Compares key and value with ==, so a null key or value matches only null.
         */
        override fun equals(other: Any?): Boolean {
            if (!entryValid) throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
            if (other !is Map.Entry<*, *>) return false
            val entry = other
            return (entry.key == this@MapViews.keyAt(index) && entry.value == this@MapViews.valueAt(
                index
            ))
        }

        /**
         * Key hash xor value hash, each null counted as 0, as Map.Entry defines it.
         */
        override fun hashCode(): Int {
            if (!entryValid) throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
            return (this@MapViews.keyAt(index)?.hashCode() ?: 0) xor (this@MapViews.valueAt(
                index
            )?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "$key=$value"
        }
    }

    /**
     * Gives ArrayIterator the map size at creation, plus key reads and removals on the enclosing
     * map by index.
     */
    inner class KeyIterator : ArrayIterator<K>(this@MapViews.size) {
        override fun elementAt(index: Int): K? {
            return this@MapViews.keyAt(index)
        }

        override fun removeAt(index: Int) {
            this@MapViews.removeAt(index)
        }
    }

    /**
     * Same as KeyIterator, but elementAt returns values.
     */
    inner class ValueIterator : ArrayIterator<V>(this@MapViews.size) {
        override fun elementAt(index: Int): V? {
            return this@MapViews.valueAt(index)
        }

        override fun removeAt(index: Int) {
            this@MapViews.removeAt(index)
        }
    }

}
