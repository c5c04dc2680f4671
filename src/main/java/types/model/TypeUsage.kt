/*
 * Holds usage flags, a set of type parameters and attributes, but every open method, hashCode
 * included, throws NullPointerException. A subclass has to override each method it relies on.
 */
package types.model

import descriptors.TypeParameterDescriptor

/**
 * Base implementation: every accessor throws.
 */
open class TypeUsage(
    private val howThisTypeIsUsed: TypeUsageFlags,
    private val typeParameters: Set<TypeParameterDescriptor>?,
    private val attributes: TypeAttributes?
) {
    open fun getFlags(): TypeAttributes {
        throw NullPointerException()
    }

    open fun getUsage(): TypeUsageFlags {
        throw NullPointerException()
    }

    open fun getTypeParameters(): Set<TypeParameterDescriptor> {
        throw NullPointerException()
    }

    open fun withTypeParameter(typeParameter: TypeParameterDescriptor): TypeUsage {
        throw NullPointerException()
    }

    /**
     * Without an override, hashing a TypeUsage, for example as a map key, throws.
     */
    override fun hashCode(): Int {
        throw NullPointerException()
    }
}
