/*
 * Stores and reads typed values in Android SharedPreferences through operator-style get and set
 * extensions keyed by the reified type argument. Scalars go to the matching typed accessor, and
 * string sets go to the string-set accessor. A list is kept as an Int count under "$key-length"
 * plus one entry per element under "$key#index", which get reassembles with getPrimitive and set
 * writes with putPrimitive. All writes made by set are queued on one editor and applied together
 * at the end.
 */
package app.prefs

import android.content.SharedPreferences

/**
 * Reads a value stored under [key]. Lists are stored as "$key-length" plus one entry per
 * element under "$key#index".
 */
inline operator fun <reified T> SharedPreferences.get(key: String): T? {
    if (T::class == List::class || T::class == List::class) {
        // listType is matched against the primitive classes and String's class to choose how each
        // element is read; any other match yields null elements.
        val listType = object : PrefItemType<T>() {}.captureType()

        val list = mutableListOf<Any>()
        val length = getInt("$key-length", -1)
        // -1 is the missing-length marker, so a list that was never stored, or was cleared by
        // setting null, reads as null rather than as an empty list.
        if (length == -1) return null
        for (i in 0 until length) {
            val value: Any? =
                when (listType) {
                    Boolean::class.javaPrimitiveType -> getPrimitive<Boolean>("$key#$i")
                    Float::class.javaPrimitiveType -> getPrimitive<Float>("$key#$i")
                    Int::class.javaPrimitiveType -> getPrimitive<Int>("$key#$i")
                    Long::class.javaPrimitiveType -> getPrimitive<Long>("$key#$i")
                    String::class.java -> getPrimitive<String>("$key#$i")
                    else -> null
                }
            // Elements that read null are skipped, so the result can be shorter than the stored
            // length: with length 3 and "$key#1" absent, two elements are returned.
            value?.let { list.add(it) }
        }
        return list as? T
    } else {
        // Checking contains first keeps the fallback defaults (false, 0, "") from being returned
        // for missing keys.
        if (contains(key)) {
            val value: Any? =
                when (T::class) {
                    Boolean::class -> getBoolean(key, false)
                    Float::class -> getFloat(key, 0f)
                    Int::class -> getInt(key, 0)
                    Long::class -> getLong(key, 0L)
                    String::class -> getString(key, "")
                    Set::class, HashSet::class -> getStringSet(key, HashSet())
                    else -> null
                }

            // Unsupported types reach here as null, so they read the same as a missing key.
            return value as T?
        }
    }
    return null
}

/**
 * Stores [value] under [key], or removes it when null. Lists are stored as "$key-length" plus
 * one entry per element under "$key#index".
 */
inline operator fun <reified T> SharedPreferences.set(key: String, value: T?) {
    this.edit().apply {
        when (T::class) {
            List::class, List::class -> {
                val listType = object : PrefItemType<T>() {}.captureType()
                // A null list removes the stored length, so it reads as null afterwards.
                if (value == null) remove("$key-length") else {
                // Element indices run from 0 to size-1, matching the range get reads back.
                value as List<*>
                putInt("$key-length", value.size)
                for (i in 0 until value.size) {
                    when (listType) {
                        Boolean::class.javaPrimitiveType ->
                            putPrimitive("$key#$i", value[i] as? Boolean)
                        Float::class.javaPrimitiveType ->
                            putPrimitive("$key#$i", value[i] as? Float)
                        Int::class.javaPrimitiveType ->
                            putPrimitive("$key#$i", value[i] as? Int)
                        Long::class.javaPrimitiveType ->
                            putPrimitive("$key#$i", value[i] as? Long)
                        String::class.java ->
                            putPrimitive("$key#$i", value[i] as? String)
                        else -> {}
                    }
                }
                }
            }
            else -> {
                // A null scalar deletes the key, so a later get returns null.
                if (value == null) {
                    this.remove(key)
                } else {
                    when (T::class) {
                        Float::class ->
                            this.putFloat(key, value as Float)
                        Boolean::class ->
                            this.putBoolean(key, value as Boolean)
                        Int::class ->
                            this.putInt(key, value as Int)
                        Long::class ->
                            this.putLong(key, value as Long)
                        String::class ->
                            this.putString(key, value as String)
                        Set::class, HashSet::class ->
                            this.putStringSet(key, value as Set<String>)
                        else -> {}
                    }
                }
            }
        }
        // Here this is the editor, so this call applies every queued put and remove in one
        // asynchronous write; without it set would store nothing.
        this.apply()
    }
}

/**
 * The block only queues changes; the editor is applied once after it returns.
 */
inline fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
    val editor = this.edit()
    block(editor)
    editor.apply()
}

/** Get a primitive type from SharedPreferences. */
inline fun <reified T> SharedPreferences.getPrimitive(key: String): T? {
    // A missing key returns null rather than a type default, which the list reader relies on to
    // skip absent elements.
    if (!contains(key)) return null

    return when (T::class) {
        Boolean::class -> getBoolean(key, false) as T
        Float::class -> getFloat(key, 0f) as T
        Int::class -> getInt(key, 0) as T
        Long::class -> getLong(key, 0L) as T
        String::class -> getString(key, "") as T
        Set::class, HashSet::class -> getStringSet(key, HashSet()) as T
        else -> null
    }
}

/**
 * A null value removes the key, and a type outside the listed ones is ignored and writes nothing.
 */
inline fun <reified T> SharedPreferences.Editor.putPrimitive(key: String, value: T?) {
    if (value == null) {
        this.remove(key)
    } else {
        when (T::class) {
            Boolean::class -> putBoolean(key, value as Boolean)
            Float::class -> putFloat(key, value as Float)
            Int::class -> putInt(key, value as Int)
            Long::class -> putLong(key, value as Long)
            String::class -> putString(key, value as String)
            Set::class, HashSet::class -> putStringSet(key, value as Set<String>)
            else -> {}
        }
    }
}
