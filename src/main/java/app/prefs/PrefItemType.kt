/*
 * Reads a type argument at run time from an anonymous subclass's generic superclass, reduced to
 * its first element type.
 */
package app.prefs

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Captures the type argument a subclass gives: `object : PrefItemType<List<String>>() {}` yields
 * String, the element type a list preference is stored with; a type without arguments yields
 * itself.
 */
abstract class PrefItemType<T> {
    fun captureType(): Type {
        // Works only through a subclass with a concrete argument; otherwise the superclass is not
        // a ParameterizedType and the cast throws.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val element = if (type is ParameterizedType) type.actualTypeArguments[0] else type
        // A wildcard element, such as ? extends Foo, is reduced to its bound, Foo.
        return if (element is WildcardType) element.upperBounds[0] else element
    }

    /** The class of the captured type. */
    fun itemClass(): Class<*> = when (val type = captureType()) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        else -> Any::class.java
    }
}
