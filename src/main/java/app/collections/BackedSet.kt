/*
 * Exposes the keys of a BlobReference as a mutable set: size, membership, clearing, iteration and
 * removal all read or change the backing object bk, so changes show in both. Bulk operations call
 * bk.ensureMutable() first and then use the inherited AbstractMutableSet logic, which works
 * through add, remove and the iterator.
 */
package app.collections

import java.io.Serializable

internal class BackedSet<E> : AbstractMutableSet<E>, Serializable {
	override val size: Int
		get() = bk.size

	override fun add(element: E): Boolean {
		// An element counts as added only when addIndex returns a non-negative index; a negative
		// result gives false.
		return bk.addIndex(element) >= 0
	}

	override fun addAll(elements: Collection<E>): Boolean {
		bk.ensureMutable()
		return super.addAll(elements)
	}

	override fun clear() {
		bk.clear()
	}

	operator override fun contains(element: E): Boolean {
		return bk.containsKey(element)
	}

	override fun isEmpty(): Boolean {
		return bk.isEmpty()
	}

	override fun iterator(): MutableIterator<E> {
		return BlobReference.MultiMapEntryIterator(bk)
	}

	override fun remove(element: E): Boolean {
		bk.ensureMutable()
		// A negative index means the element is absent, so nothing is removed.
		val j: Int = bk.indexOfKey(element)
		if (j < 0) return false
		bk.removeAt(j)
		return true
	}

	override fun removeAll(elements: Collection<E>): Boolean {
		bk.ensureMutable()
		return super.removeAll(elements)
	}

	override fun retainAll(elements: Collection<E>): Boolean {
		bk.ensureMutable()
		return super.retainAll(elements)
	}
	@JvmField
	val bk: BlobReference<E, *>
	/**
	 * Creates a new set which is backed by the given collection.
	 */
	@kotlin.jvm.JvmOverloads
	internal constructor(
		backing: BlobReference<E, *> = BlobReference<E, Nothing?>()
	) : super() {
		bk = backing
	}

	companion object {
		@JvmField
		val EMPTY: BackedSet<*> = BackedSet(BlobReference.EMPTY)
	}
}
