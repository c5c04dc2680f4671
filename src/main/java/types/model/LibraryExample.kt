/*
 * Builds a minimal type world in which a class is inline exactly when it has an underlying type.
 * It runs the representation search on three cases and prints the results, then exercises alias
 * expansion, the resolver and text normalizing. Ctx answers every TypeSystemContext question by
 * casting to Type or Cls, so it works only with those two classes.
 */
package types.model

import app.text.StringUtils
import app.util.Resolver
import descriptors.TypeAliasDescriptor
import descriptors.TypeParameterDescriptor
import markers.KotlinTypeMarker
import markers.SimpleTypeMarker
import markers.TypeConstructorMarker

/** A caller's own tiny type system and type-alias descriptors, handed to the types/model library. */
object LibraryExample {
    /** A class, inline over [under] when that is set. */
    class Cls(val name: String, var under: Type? = null) : TypeConstructorMarker
    data class Type(val cls: Cls, val nullable: Boolean = false) : SimpleTypeMarker {
        override fun toString() = cls.name + if (nullable) "?" else ""
    }

    object Ctx : TypeSystemContext {
        override fun KotlinTypeMarker.typeConstructor() = (this as Type).cls
        override fun TypeConstructorMarker.getUnderlyingProperty() = (this as Cls).under
        /**
         * getUnderlyingProperty hands back the Type itself, so this cast simply returns it.
         */
        override fun Any.getUnderlyingType() = this as Type
        override fun TypeConstructorMarker.isInlineClass() = (this as Cls).under != null
        override fun SimpleTypeMarker.isNullableSimpleType() = (this as Type).nullable
        override fun KotlinTypeMarker.isNullableType() = (this as Type).nullable
        override fun KotlinTypeMarker.makeNullable() = (this as Type).copy(nullable = true)
        override fun KotlinTypeMarker.canBeNull() = (this as Type).nullable
        override fun getSubstitutedUnderlyingType(type: KotlinTypeMarker): KotlinTypeMarker? = null
    }

    class Ctor(override val declarationDescriptor: Any?, override val parameters: List<TypeParameterDescriptor> = emptyList()) : TypeConstructor
    class Param : TypeParameterDescriptor {
        override val original: TypeParameterDescriptor get() = this
    }
    class Alias(vararg ps: Param) : TypeAliasDescriptor {
        override val typeConstructor: TypeConstructor = Ctor(this, ps.asList())
    }
    class Arg(private val text: String) : TypeProjection {
        override fun toString() = text
    }

    fun main() {
        val id = Cls("Id", Type(Cls("Int")))
        // Loop's underlying type is Loop itself; it is set inside apply because the class must
        // exist before it can point to itself.
        val loop = Cls("Loop").apply { under = Type(this) }
        with(Ctx) {
            // Traced: Id over Int prints "Id -> Int". A nullable Id can be null, so it prints "Id?
            // -> Int?". Loop revisits its own constructor and prints "Loop -> null".
            println("Id -> " + getUnderlyingRepresentation(Type(id)))
            println("Id? -> " + getUnderlyingRepresentation(Type(id, true)))
            println("Loop -> " + getUnderlyingRepresentation(Type(loop)))
        }
        val t = Param()
        val list = Alias(t)
        // Ctor(t) below wraps t as a declaration descriptor with no parameters, and that wrapper
        // is the key the lookup receives.
        val outer = TypeAliasExpansion.expand(null, list, listOf(Arg("String")))
        println("T in MyList<String> -> " + outer.getTypeForConstructor(Ctor(t)))
        println("nested expansion contains MyList -> " + TypeAliasExpansion.expand(outer, Alias(), emptyList()).containsDescriptor(list))
        // The safe call prints null when no p element matches.
        println("resolve -> " + Resolver.resolve("<title>Hello</title><p>World</p>").select("p").first()?.text())
        println("normalize keep [" + StringUtils.normalize(" Mixed Case ", true) + "], trim [" + StringUtils.normalize(" Mixed Case ", false) + "]")
    }
}

fun main() = LibraryExample.main()
