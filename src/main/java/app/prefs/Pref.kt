/*
 * Defines a typed stored value: get reads it through a context and set writes it, and both are
 * nullable.
 */
package app.prefs

import android.content.Context

/**
 * A preference: its key (null for the property's name), its default, and how it is read and
 * written.
 */
interface Pref<T> {
    val key: String?
    val defaultValue: T?

    fun get(ctx: Context): T?

    fun set(ctx: Context, value: T?)
}
