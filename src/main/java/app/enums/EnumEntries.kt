/*
 * A sealed read-only List of enum constants, implemented by EnumEntriesList.
 */
package app.enums

public sealed interface EnumEntries<E : Enum<E>> : List<E>
