/*
 * Backs a delegated property with a SharedPreferences entry, picking the typed getter or putter
 * from the runtime class of the value. Both methods use the given key, or the property name when
 * key is null. getValue returns defaultValue when the entry is missing or holds a class not
 * listed. setValue opens one editor, removes the entry for a null value or puts it by its class,
 * and then calls apply.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Impl of a central delegate for prefs saved in android preferences.
 */
class SharedPreferencesProperty constructor(
        private val preferences: SharedPreferences,
        private val key: String?,
        private val defaultValue: Any?
        ) : ReadWriteProperty<Any?, Any?>{

    /**
     * Any null coming out of the branches below, including an entry whose class matches no case,
     * is replaced by defaultValue through the elvis at the end.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? = (key
            ?: property.name).let { key ->
        (if (Any::class == List::class || Any::class == kotlin.collections.List::class) {
            (ListTypeTokenA<Any>().itemClass() to ArrayList<Any?>())
                    .let { (type, list) ->
                        // Lists are stored as "<key>-length" plus one entry per element under "<key>#<index>"
                        val length = preferences.getInt("$key-length", -1)
                        if (length != -1) {
                            repeat(length) {
                                readElement(type, "$key#$it")?.also { list.add(it) }
                            }
                            list
                        } else null
                    }
        } else {
            // contains is checked first, so a missing key gives null, and thus defaultValue,
            // rather than the 0, false or empty defaults passed to the getters.
            when {
                // The stored object's own class picks the getter. Any Set is mapped to Set::class
                // because the object held by the preferences is a concrete set class and would not
                // equal Set::class. For example, a key holding 7 as an Int yields Int::class, and
                // getInt returns 7.
                preferences.contains(key) -> when (preferences.all[key]?.let { if (it is Set<*>) Set::class else it::class }) {
                    Int::class -> preferences.getInt(key, 0)
                    Long::class -> preferences.getLong(key, 0L)
                    Float::class -> preferences.getFloat(key, 0F)
                    Boolean::class -> preferences.getBoolean(key, false)
                    String::class -> preferences.getString(key, "")
                    Set::class -> preferences.getStringSet(key, HashSet())
                    HashSet::class -> preferences.getStringSet(key, HashSet<String>())
                    else -> null
                }
                else -> null
            }
        } ?: defaultValue)
    }

    /**
     * Every path, including removal and an unsupported class, goes through the same editor and
     * ends with apply, which updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        (key ?: property.name).let { key ->
            preferences.edit().also { ed ->
                (if (Any::class == List::class || Any::class == kotlin.collections.List::class)
                    ListTypeTokenB<Any>().itemClass() to value as List<*>
                else {
                    // A null type selects the single-value branch below.
                    null to value
                }).let { (type, value) ->
                    if (value == null) {
                        // Assigning null deletes the entry, so the next read returns defaultValue.
                        ed.remove(key)
                    } else if (type == null) {
                        // The runtime class of the value picks the putter. A value of another
                        // class, such as the Double 2.5, matches no case, so nothing is put and
                        // any earlier stored value stays.
                        when (if (value is Set<*>) Set::class else value::class) {
                            Int::class -> (value as Int).let { ed.putInt(key, it) }
                            Long::class -> (value as Long).let { ed.putLong(key, it) }
                            Float::class -> (value as Float).let { ed.putFloat(key, it) }
                            Boolean::class -> (value as Boolean).let { ed.putBoolean(key, it) }
                            String::class -> (value as String).let { ed.putString(key, it) }
                            Set::class -> ed.putStringSet(key, value as Set<String>)
                            HashSet::class -> ed.putStringSet(key, value as HashSet<String>)
                            else -> null
                        }
                    } else {
                        value as List<*>
                        ed.putInt("$key-length", value.size)
                        value.forEachIndexed { i, any ->
                            writeElement(ed, type, "$key#$i", any)
                        }
                    }
                }
            }.apply()
        }
    }

    private fun readElement(type: Class<*>, k: String): Any? =
            when {
                type == Boolean::class.java -> when {
                    preferences.contains(k) -> preferences.getBoolean(k, false)
                    else -> null
                }
                type == Float::class.java -> when {
                    preferences.contains(k) -> preferences.getFloat(k, 0F)
                    else -> null
                }
                type == Int::class.java -> when {
                    preferences.contains(k) -> preferences.getInt(k, 0)
                    else -> null
                }
                type == Long::class.java -> when {
                    preferences.contains(k) -> preferences.getLong(k, 0L)
                    else -> null
                }
                type == String::class.java -> when {
                    preferences.contains(k) -> preferences.getString(k, "") as String
                    else -> null
                }
                else -> null
            }

    private fun writeElement(ed: SharedPreferences.Editor, type: Class<*>, k: String, v: Any?) {
        when (type) {
            Boolean::class.java -> (v as? Boolean).let { if (it == null) ed.remove(k) else ed.putBoolean(k, it) }
            Float::class.java -> (v as? Float).let { if (it == null) ed.remove(k) else ed.putFloat(k, it) }
            Int::class.java -> (v as? Int).let { if (it == null) ed.remove(k) else ed.putInt(k, it) }
            Long::class.java -> (v as? Long).let { if (it == null) ed.remove(k) else ed.putLong(k, it) }
            String::class.java -> (v as? String).let { if (it == null) ed.remove(k) else ed.putString(k, it) }
        }
    }
}
