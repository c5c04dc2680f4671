/*
 * Finds the type that represents an inline class, following underlying types through nested inline
 * classes and widening to nullable where the wrapper admits null. The public entry point starts a
 * fresh visited set. The private search adds each type constructor as it goes and returns null on
 * reaching one it has seen, so a cyclic definition ends instead of recursing forever. Every type
 * question goes through the TypeSystemContext receiver.
 */
package types.model

import markers.KotlinTypeMarker
import markers.SimpleTypeMarker
import markers.TypeConstructorMarker

/**
 * Each top-level call starts with an empty visited set.
 */
fun TypeSystemContext.getUnderlyingRepresentation(inlineClassType: KotlinTypeMarker): KotlinTypeMarker? {
    return findUnderlyingRepresentation(inlineClassType, HashSet())
}

private fun TypeSystemContext.findUnderlyingRepresentation(
    inlineClassType: KotlinTypeMarker,
    visited: HashSet<TypeConstructorMarker>
): KotlinTypeMarker? {
    val typeConstructor = inlineClassType.typeConstructor()
    // A constructor that was already visited means a cycle: no representation.
    if (!visited.add(typeConstructor)) return null

    val underlyingProperty = typeConstructor.getUnderlyingProperty()
    if (underlyingProperty != null) {
        val underlyingType = underlyingProperty.getUnderlyingType()
        // A cycle anywhere deeper makes the whole chain return null.
        val representation = findUnderlyingRepresentation(underlyingType, visited) ?: return null

        val possibleInlineClass = underlyingType.typeConstructor()
        // Counts as non-null only when the underlying type is not itself an inline class and not a
        // nullable simple type.
        val isUnderlyingNotNullable = !possibleInlineClass.isInlineClass() &&
              (underlyingType !is SimpleTypeMarker || !underlyingType.isNullableSimpleType())


        // Example: an inline class over non-null Int. For a non-nullable wrapper both tests fail
        // and Int is returned; for a nullable wrapper the second test gives Int?.
        when {
            // Both sides nullable and the underlying type possibly nullable: return the underlying
            // type made nullable rather than the deeper representation.
            representation is SimpleTypeMarker &&
                    representation.isNullableSimpleType() &&
                    inlineClassType.isNullableType() && !isUnderlyingNotNullable ->
                return underlyingType.makeNullable()

            // A nullable-capable inline class over a non-null representation, say Int, yields Int?
            // so null still fits.
            !representation.isNullableType() && inlineClassType.canBeNull() ->
                return representation.makeNullable()
            else -> return representation
        }
    }

    // A type that is not an inline class is its own representation; recursion ends here.
    if (!typeConstructor.isInlineClass()) {
        return inlineClassType
    }
    // No underlying property: unwrap the inline class through its substituted underlying type.
    val inlinedType = this.getSubstitutedUnderlyingType(inlineClassType) ?: return null
    // This call shares the visited set, so a chain that loops back through this constructor yields
    // null.
    val representation = findUnderlyingRepresentation(inlinedType, visited) ?: return null

    // If the representation already admits null, the nullable inline type itself is returned
    // instead of unwrapping.
    if (inlineClassType.isNullableType()) {
        if (representation.isNullableType() ||
            representation is SimpleTypeMarker && representation.isNullableSimpleType()
        ) return inlineClassType

        // Otherwise the non-null representation is widened, so a nullable wrapper over Int gives
        // Int?.
        return representation.makeNullable()
    }
    return representation
}
