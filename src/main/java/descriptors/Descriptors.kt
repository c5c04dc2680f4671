/*
 * Two descriptor interfaces: an alias with its type constructor, a parameter with its original.
 */
package descriptors

import types.model.TypeConstructor

interface TypeAliasDescriptor {
    val typeConstructor: TypeConstructor
}

interface TypeParameterDescriptor {
    val original: TypeParameterDescriptor
}
