package app.enums

/**
 * Returns a new [EnumEntriesList] containing all the entries from the given array.
 */
public fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntriesList<T> = EnumEntriesList(entries)
