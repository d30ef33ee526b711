/*
 * Describes a runtime type by class plus an optional KType; equality, hashing and text use the
 * KType when present, else the class.
 */
package app.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Runtime type information.
 */
class TypeInfo(
    val kotlinType: KClass<*>,
    val javaType: KType?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeInfo) return false

        // With a KType set, kotlinType is ignored; infos whose javaType is null match only each
        // other.
        return if (javaType == null) {
            other.javaType == null && kotlinType == other.kotlinType
        } else {
            javaType == other.javaType
        }
    }

    override fun hashCode(): Int {
        return javaType?.hashCode() ?: kotlinType.hashCode()
    }

    override fun toString(): String {
        return "TypeInfo(${javaType ?: kotlinType})"
    }
}
