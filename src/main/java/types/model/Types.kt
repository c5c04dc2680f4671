/*
 * Minimal type interfaces: a constructor exposes its parameters and its declaring descriptor, and
 * the rest are empty markers.
 */
package types.model

import descriptors.TypeParameterDescriptor

interface TypeConstructor {
    val parameters: List<TypeParameterDescriptor>
    val declarationDescriptor: Any?
}

interface TypeProjection
interface TypeUsageFlags
interface TypeAttributes
