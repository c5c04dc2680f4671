/*
 * Declares the questions the inline class search asks about types; an implementation such as
 * LibraryExample.Ctx answers them for its own type classes. getUnderlyingType receives whatever
 * non-null value getUnderlyingProperty returned.
 */
package types.model

import markers.KotlinTypeMarker
import markers.SimpleTypeMarker
import markers.TypeConstructorMarker

/** The type operations InlineClasses.kt calls; the caller hands in the implementation. */
interface TypeSystemContext {
    fun KotlinTypeMarker.typeConstructor(): TypeConstructorMarker
    /** The inline class's underlying property, null when it has none; its form is the implementation's. */
    fun TypeConstructorMarker.getUnderlyingProperty(): Any?
    fun Any.getUnderlyingType(): KotlinTypeMarker
    fun TypeConstructorMarker.isInlineClass(): Boolean
    fun SimpleTypeMarker.isNullableSimpleType(): Boolean
    fun KotlinTypeMarker.isNullableType(): Boolean
    fun KotlinTypeMarker.makeNullable(): KotlinTypeMarker
    /**
     * canBeNull is asked only of the wrapper type, to widen a non-null representation, while
     * isNullableType is asked of both the wrapper and its representation.
     */
    fun KotlinTypeMarker.canBeNull(): Boolean
    /**
     * A null answer makes the search return null.
     */
    fun getSubstitutedUnderlyingType(type: KotlinTypeMarker): KotlinTypeMarker?
}
