/*
 * Describes one step of expanding a type alias: the alias, the arguments it was applied to, and a
 * map from its type parameters to those arguments, linked to any enclosing expansion. The factory
 * builds the map, getTypeForConstructor looks up a parameter's argument, and containsDescriptor
 * searches outward through the enclosing expansions.
 */
package types.model

import descriptors.TypeAliasDescriptor
import descriptors.TypeParameterDescriptor

class TypeAliasExpansion private constructor(
    private val outerExpansion: TypeAliasExpansion?,
    val descriptor: TypeAliasDescriptor,
    val arguments: List<TypeProjection>,
    private val substitution: Map<TypeParameterDescriptor, TypeProjection>
) {
    companion object Factory {
        fun expand(
            outerExpansion: TypeAliasExpansion?,
            typeAliasDescriptor: TypeAliasDescriptor,
            arguments: List<TypeProjection>
        ): TypeAliasExpansion {
            val parameters = typeAliasDescriptor.typeConstructor.parameters.map { it.original }
            // zip stops at the shorter list, so two parameters with one argument map only the
            // first parameter.
            val substitution = (parameters zip arguments).toMap()
            return TypeAliasExpansion(outerExpansion, typeAliasDescriptor, arguments, substitution)
        }
    }

    fun getTypeForConstructor(constructor: TypeConstructor): TypeProjection? {
        val declaration = constructor.declarationDescriptor
        // Only a type-parameter constructor can be found; any other constructor, or a parameter
        // missing from the map, gives null.
        return if (declaration is TypeParameterDescriptor) substitution[declaration] else null
    }

    /**
     * True if this expansion or any enclosing one is for the given alias.
     */
    fun containsDescriptor(descriptor: TypeAliasDescriptor): Boolean =
        this.descriptor == descriptor || outerExpansion?.containsDescriptor(descriptor) == true

}
