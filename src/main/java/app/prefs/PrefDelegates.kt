/*
 * Builds, for a delegated property, a lazily created Pref<T> that reads and writes one value in
 * the app's default SharedPreferences. The delegate keeps the Pref it built on first access and
 * returns that same object afterwards, so its key and default are fixed then. Boolean, Float, Int,
 * Long, String and Set or HashSet values map to the matching SharedPreferences getter and putter.
 * A List or MutableList is spread over one key per item plus a length key. Reads fall back to the
 * given default when nothing usable is stored, and writes are batched in one editor and applied at
 * the end.
 */
package app.prefs

import android.content.Context
import androidx.preference.PreferenceManager
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

//region delegate provider
@PublishedApi
internal inline fun <reified T> preference(
    key: String? = null,
    defaultValue: T? = null
) = object : ReadOnlyProperty<Any?, Pref<T>> {
    // Holds the Pref built on the first getValue call; it is null until then, and every later call
    // returns this instance rather than building a new one.
    var pref: Pref<T>? = null
    
    // The property argument is used only while building the Pref, to supply the key when none was
    // given.
    override fun getValue(thisRef: Any?, property: KProperty<*>): Pref<T> {
        if (pref == null) {
            // copied so that the members of the object below do not shadow them
            val prefKey = key ?: property.name
            val prefDefault = defaultValue
            // The anonymous Pref captures T through the reified inline parameter, which is what
            // lets its members compare T::class at run time.
            pref = object : Pref<T> {
                // The key is fixed at first access: preference<Int>() on a property named count
                // uses key "count", and a list property named tags uses "tags-length" plus
                // "tags#0", "tags#1" and so on.
                override val key: String = prefKey
                override val defaultValue: T? = prefDefault
                
                // Returns the stored value as T, or defaultValue when the key or list length is
                // absent or when T is not one of the handled types.
                override fun get(ctx: Context): T? {
                    // Each call looks up the default SharedPreferences for the given context, so
                    // the Pref itself keeps no Context.
                    val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                    
                    val value: Any? =
                        if (List::class == T::class || MutableList::class == T::class) {
                            // captureType yields the item type as a Java class, which is why the
                            // branches below compare against javaObjectType, the boxed class, for
                            // Boolean and numeric items and against String::class.java.
                            val type = object : PrefItemType<T>() {}.captureType()
                            //only list of primitive types
                            // store items in suffixed keys
                            // list length stored in key-length suffixed key
                            
                            val result = mutableListOf<Any>()
                            // -1 marks a missing length key, which separates a list that was never
                            // stored or was removed from a stored empty list of length 0.
                            val length = prefs.getInt("${key}-length", -1)
                            
                            // When a length is stored, exactly that many slots are visited, from
                            // suffix #0 up to #(length-1).
                            if (length != -1) {
                                (0 until length).forEach {
                                    // An item type outside the five handled here gives null for
                                    // every slot, so a stored length still yields an empty list
                                    // rather than the default.
                                    val res = when (type) {
                                        Boolean::class.javaObjectType -> {
                                            val k = "${key}#$it"
                                            // The inner when has a constant subject, so in this
                                            // branch only its Boolean case can match and the slot
                                            // is read with getBoolean; the same pattern in the
                                            // branches below picks the getter that matches the
                                            // outer case.
                                            if (!prefs.contains(k)) null
                                            else when (Boolean::class) {
                                                Boolean::class -> prefs.getBoolean(k, false)
                                                Float::class -> prefs.getFloat(k, 0f)
                                                Int::class -> prefs.getInt(k, 0)
                                                Long::class -> prefs.getLong(k, 0)
                                                String::class -> prefs.getString(k, "")!!
                                                Set::class, HashSet::class -> prefs.getStringSet(k, hashSetOf())!!
                                                else -> null
                                            }
                                        }
                                        Float::class.javaObjectType -> {
                                            val k = "${key}#$it"
                                            if (!prefs.contains(k)) null
                                            else when (Float::class) {
                                                Boolean::class -> prefs.getBoolean(k, false)
                                                Float::class -> prefs.getFloat(k, 0f)
                                                Int::class -> prefs.getInt(k, 0)
                                                Long::class -> prefs.getLong(k, 0)
                                                String::class -> prefs.getString(k, "")!!
                                                Set::class, HashSet::class -> prefs.getStringSet(k, hashSetOf())!!
                                                else -> null
                                            }
                                        }
                                        Int::class.javaObjectType -> {
                                            val k = "${key}#$it"
                                            if (!prefs.contains(k)) null
                                            else when (Int::class) {
                                                Boolean::class -> prefs.getBoolean(k, false)
                                                Float::class -> prefs.getFloat(k, 0f)
                                                Int::class -> prefs.getInt(k, 0)
                                                Long::class -> prefs.getLong(k, 0)
                                                String::class -> prefs.getString(k, "")!!
                                                Set::class, HashSet::class -> prefs.getStringSet(k, hashSetOf())!!
                                                else -> null
                                            }
                                        }
                                        Long::class.javaObjectType -> {
                                            val k = "${key}#$it"
                                            if (!prefs.contains(k)) null
                                            else when (Long::class) {
                                                Boolean::class -> prefs.getBoolean(k, false)
                                                Float::class -> prefs.getFloat(k, 0f)
                                                Int::class -> prefs.getInt(k, 0)
                                                Long::class -> prefs.getLong(k, 0)
                                                String::class -> prefs.getString(k, "")!!
                                                Set::class, HashSet::class -> prefs.getStringSet(k, hashSetOf())!!
                                                else -> null
                                            }
                                        }
                                        String::class.java -> {
                                            val k = "${key}#$it"
                                            if (!prefs.contains(k)) null
                                            else when (String::class) {
                                                Boolean::class -> prefs.getBoolean(k, false)
                                                Float::class -> prefs.getFloat(k, 0f)
                                                Int::class -> prefs.getInt(k, 0)
                                                Long::class -> prefs.getLong(k, 0)
                                                String::class -> prefs.getString(k, "")!!
                                                Set::class, HashSet::class -> prefs.getStringSet(k, hashSetOf())!!
                                                else -> null
                                            }
                                        }
                                        else -> null
                                    }
                                    // A missing slot is skipped rather than kept as null, so the
                                    // list can be shorter than the stored length: with length 3
                                    // and "tags#1" absent, the result holds only the items from
                                    // slots 0 and 2.
                                    if (res != null) result.add(res)
                                }
                            }
                            //the list is returned only if its length was stored
                            if (length != -1) result else null
                        }
                        else {
                            // contains is checked first because the getters need a fallback
                            // argument; without it a missing Int key would read as 0 instead of
                            // falling through to defaultValue.
                            if (!prefs.contains(key)) null
                            else when {
                                T::class == Boolean::class -> prefs.getBoolean(key, false)
                                T::class == Float::class -> prefs.getFloat(key, 0f)
                                T::class == Int::class -> prefs.getInt(key, 0)
                                T::class == Long::class -> prefs.getLong(key, 0)
                                T::class == String::class -> prefs.getString(key, "")
                                // Both Set and HashSet are read as a string set; any other T gives
                                // null and therefore the default.
                                T::class == Set::class || T::class == HashSet::class -> prefs.getStringSet(key, hashSetOf())
                                else -> null
                            }
                        }
                    
                    // The elvis applies only to the read result, so a stored value wins over the
                    // default, and the unchecked cast to T? relies on the branch above having
                    // matched T.
                    return (value ?: defaultValue) as T?
                }
                // Writing null removes the plain key, or the list's length key, and all changes go
                // into one editor so they are applied together.
                override fun set(ctx: Context, value: T?) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                    
                    // with makes the editor the receiver, so every put and remove below acts on
                    // this single editor until apply.
                    with(prefs.edit()) {
                        if (List::class == T::class || MutableList::class == T::class) {
                            val type = object : PrefItemType<T>() {}.captureType()
                            // items go to suffixed keys, the list length to the key-length suffixed key
                            val list = (value ?: emptyList<Any?>()) as List<*>
                            // The length is rewritten, or removed for null, on every call, while
                            // slot keys past the new size are not removed. After writing 2 items
                            // over 3, "tags#2" remains but is never read, since reads stop at the
                            // stored length.
                            if (value == null) remove("${key}-length") else putInt("${key}-length", list.size)
                            // For a null list nothing is iterated, so only the length key is
                            // removed and the existing slot keys stay in storage.
                            list.forEachIndexed { index, item ->
                                val k = "${key}#$index"
                                // This when has no else branch, so an item of an unhandled type
                                // writes nothing to its slot, though the length still counts it.
                                when (type) {
                                    Boolean::class.javaObjectType -> {
                                        // The safe cast turns a null item into null and removes
                                        // the slot; reads then skip it, so writing [true, null,
                                        // false] stores length 3 and reads back [true, false].
                                        val v = item as? Boolean
                                        if (v == null) remove(k)
                                        else when (Boolean::class) {
                                            // As in get, the constant subject means only the case
                                            // matching the outer branch runs, here putBoolean.
                                            Boolean::class -> putBoolean(k, v as Boolean)
                                            Float::class -> putFloat(k, v as Float)
                                            Int::class -> putInt(k, v as Int)
                                            Long::class -> putLong(k, v as Long)
                                            String::class -> putString(k, v as String)
                                            Set::class, HashSet::class -> putStringSet(k, v as MutableSet<String>)
                                        }
                                    }
                                    Float::class.javaObjectType -> {
                                        val v = item as? Float
                                        if (v == null) remove(k)
                                        else when (Float::class) {
                                            Boolean::class -> putBoolean(k, v as Boolean)
                                            Float::class -> putFloat(k, v as Float)
                                            Int::class -> putInt(k, v as Int)
                                            Long::class -> putLong(k, v as Long)
                                            String::class -> putString(k, v as String)
                                            Set::class, HashSet::class -> putStringSet(k, v as MutableSet<String>)
                                        }
                                    }
                                    Int::class.javaObjectType -> {
                                        val v = item as? Int
                                        if (v == null) remove(k)
                                        else when (Int::class) {
                                            Boolean::class -> putBoolean(k, v as Boolean)
                                            Float::class -> putFloat(k, v as Float)
                                            Int::class -> putInt(k, v as Int)
                                            Long::class -> putLong(k, v as Long)
                                            String::class -> putString(k, v as String)
                                            Set::class, HashSet::class -> putStringSet(k, v as MutableSet<String>)
                                        }
                                    }
                                    Long::class.javaObjectType -> {
                                        val v = item as? Long
                                        if (v == null) remove(k)
                                        else when (Long::class) {
                                            Boolean::class -> putBoolean(k, v as Boolean)
                                            Float::class -> putFloat(k, v as Float)
                                            Int::class -> putInt(k, v as Int)
                                            Long::class -> putLong(k, v as Long)
                                            String::class -> putString(k, v as String)
                                            Set::class, HashSet::class -> putStringSet(k, v as MutableSet<String>)
                                        }
                                    }
                                    String::class.java -> {
                                        val v = item as? String
                                        if (v == null) remove(k)
                                        else when (String::class) {
                                            Boolean::class -> putBoolean(k, v as Boolean)
                                            Float::class -> putFloat(k, v as Float)
                                            Int::class -> putInt(k, v as Int)
                                            Long::class -> putLong(k, v as Long)
                                            String::class -> putString(k, v as String)
                                            Set::class, HashSet::class -> putStringSet(k, v as MutableSet<String>)
                                        }
                                    }
                                }
                            }
                        }
                        else when {
                            // Null is checked before the type, so clearing works for every T,
                            // including types that have no putter below.
                            value == null -> remove(key)
                            T::class == Boolean::class -> putBoolean(key, value as Boolean)
                            T::class == Float::class -> putFloat(key, value as Float)
                            T::class == Int::class -> putInt(key, value as Int)
                            T::class == Long::class -> putLong(key, value as Long)
                            T::class == String::class -> putString(key, value as String)
                            // A T outside these cases falls through without any write, and apply
                            // still runs on the unchanged editor.
                            T::class == Set::class || T::class == HashSet::class -> putStringSet(key, value as MutableSet<String>)
                        }
                        
                        // apply updates the in-memory preferences at once and persists them
                        // asynchronously, returning no success result.
                        apply()
                    }
                }
            }
        }
        // pref was assigned above on the first call, so the assertion holds here; later calls
        // return the cached instance with the key and default from that first call.
        return pref!!
    }
}
//endregion
