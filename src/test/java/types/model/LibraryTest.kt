/*
 * Checks three pieces against small hand-built models: getUnderlyingRepresentation on chains of
 * underlying types, TypeAliasExpansion's lookup and nesting, and StringUtils.normalize.
 */
package types.model

import app.text.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import types.model.LibraryExample.Alias
import types.model.LibraryExample.Arg
import types.model.LibraryExample.Cls
import types.model.LibraryExample.Ctx
import types.model.LibraryExample.Param
import types.model.LibraryExample.Type

class LibraryTest {
    private fun representation(type: Type) = with(Ctx) { getUnderlyingRepresentation(type) }

    // getUnderlyingRepresentation
    @Test fun cycleGivesNull() {
        val a = Cls("A")
        // A's underlying type wraps B, whose underlying type is A again, so the chain loops and
        // the result is null.
        a.under = Type(Cls("B", Type(a)))
        assertNull(representation(Type(a)))
    }

    @Test fun nullableInlineClassGivesNullableRepresentation() {
        val int = Cls("Int")
        // A nullable Id over Int resolves to Int with the nullable flag kept.
        assertEquals(Type(int, true), representation(Type(Cls("Id", Type(int)), true)))
    }

    // TypeAliasExpansion
    private val alias = Alias(Param())
    private val expansion = TypeAliasExpansion.expand(null, alias, listOf(Arg("String")))

    @Test fun nonParameterConstructorGetsNoArgument() {
        assertNull(expansion.getTypeForConstructor(alias.typeConstructor))
    }

    @Test fun containsDescriptorFindsOuterExpansion() {
        assertTrue(TypeAliasExpansion.expand(expansion, Alias(), emptyList()).containsDescriptor(alias))
    }

    // StringUtils
    @Test fun normalizeKeepsOrTrims() {
        // Both calls lowercase; only true keeps the outer spaces.
        assertEquals(" mixed case ", StringUtils.normalize(" Mixed Case ", true))
        assertEquals("mixed case", StringUtils.normalize(" Mixed Case ", false))
    }
}
