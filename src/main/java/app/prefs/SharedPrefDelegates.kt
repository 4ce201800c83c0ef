/*
 * Provides property delegates that keep a property's value in SharedPreferences, under an explicit
 * key or, when none is given, the property's own name. The Pref-based factories use the reified
 * type T to choose the typed getter and putter. They store a List as a "<key>-length" entry plus
 * one "<key>#<index>" entry per item, whose class comes from GetItemType or SetItemType.
 * prefDelegate works on the receiver itself, while dialogPref, contextPref, viewPref and
 * fragmentPref take the default preferences of a Dialog's, Context's, View's or Fragment's context
 * (the fragment's only on first use) and then run the same read and write steps.
 * PrefWithDefaultProperty instead picks its getter from the runtime class of its default value and
 * its putter from the runtime class of the value written. Each setValue stages its edits on one
 * Editor and hands them to the Editor's apply().
 */
package app.prefs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import delegate.PropertyDelegate
import kotlin.reflect.KProperty

/**
 * Builds a delegate over this SharedPreferences for a Pref<T>. T is reified, so T::class inside
 * the returned object is the concrete type at each call site, for example Int for Pref<Int>, and
 * it alone selects which typed getter and putter run. A read returns the Pref's default whenever
 * nothing usable is stored, and writing null removes the stored entry.
 */
inline fun <reified T> SharedPreferences.prefDelegate(pref: Pref<T>): PropertyDelegate<Any?, T?> {
    // The key is read from the Pref once, here, and captured by the returned object, so the key a
    // delegate uses is fixed when it is created.
    val key = pref.key
    // The default is what every read returns when nothing usable is stored; this delegate never
    // writes the default into the store itself.
    val default = pref.defaultValue
    // The object holds only the receiver, the key and the default, and caches no value, so every
    // property access goes back to the store.
    return object : PropertyDelegate<Any?, T?> {
        /**
         * Runs on every property read and rebuilds the result from the stored entries each time.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            // A null key falls back to the property's name: with `var volume by
            // prefs.prefDelegate(pref)` and no key, the entry is "volume". Renaming such a
            // property therefore changes its entry, and two properties that resolve to the same
            // key share one stored value.
            val prefKey = key ?: property.name
            // Stays null whenever no usable stored value is found, which lets the default on the
            // return line take over.
            var result : T? = null
            // SharedPreferences cannot hold a List, so lists take a separate path that spreads the
            // items over several keys; every other T is read from a single entry.
            if (T::class == List::class) {
                // Lists are stored as "<key>-length" plus one "<key>#<index>" entry per item
                val itemType = GetItemType().itemClass()
                // Items are collected as they are found, and the list is handed back even if some
                // indices are missing.
                val list = mutableListOf<Any>()
                // -1 is the fallback for a missing length entry, meaning the list was never
                // written or a null write removed it. A stored length of 0 instead yields an empty
                // list, not the default.
                val size = getInt("$prefKey-length", -1)
                // With no length entry, result stays null and the Pref default is returned.
                if (size != -1) {
                    // Walks indices 0 to size-1 in order, so items keep their stored order: a
                    // length of 3 reads "<key>#0", "<key>#1" and "<key>#2".
                    for (index in 0 until size) {
                        // For a key "tags", index 2 reads the entry "tags#2". setValue builds the
                        // same string, and the two must stay in step or stored items can no longer
                        // be found.
                        val itemKey = "$prefKey#$index"
                        // Each branch checks contains before reading, so a missing index gives
                        // null and is skipped further down instead of turning into a zero, false
                        // or empty string.
                        val itemResult = when (itemType) {
                            Boolean::class.java -> {
                                // Without this check, getBoolean would return false for a missing
                                // index and add an item that was never stored.
                                if (contains(itemKey)) {
                                    // Matching Boolean::class, this reads the item with
                                    // getBoolean. An entry stored under this key with another type
                                    // makes getBoolean throw ClassCastException.
                                    when (Boolean::class) {
                                        Boolean::class -> getBoolean(itemKey, false)
                                        Float::class -> getFloat(itemKey, 0f)
                                        Int::class -> getInt(itemKey, 0)
                                        Long::class -> getLong(itemKey, 0L)
                                        String::class -> getString(itemKey, "")!!
                                        Set::class, HashSet::class -> getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    // An absent index contributes no item for this position.
                                    null
                                }
                            }
                            // Float items are read with getFloat only once the index is known to
                            // exist, so the fallback 0f is never what comes back.
                            Float::class.java -> {
                                if (contains(itemKey)) {
                                    when (Float::class) {
                                        Boolean::class -> getBoolean(itemKey, false)
                                        Float::class -> getFloat(itemKey, 0f)
                                        Int::class -> getInt(itemKey, 0)
                                        Long::class -> getLong(itemKey, 0L)
                                        String::class -> getString(itemKey, "")!!
                                        Set::class, HashSet::class -> getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            // Int items are read with getInt, so an item saved with putLong under
                            // this index fails with ClassCastException rather than being
                            // converted.
                            Int::class.java -> {
                                if (contains(itemKey)) {
                                    when (Int::class) {
                                        Boolean::class -> getBoolean(itemKey, false)
                                        Float::class -> getFloat(itemKey, 0f)
                                        Int::class -> getInt(itemKey, 0)
                                        Long::class -> getLong(itemKey, 0L)
                                        String::class -> getString(itemKey, "")!!
                                        Set::class, HashSet::class -> getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            // Long items are read with getLong and kept as Long values in the
                            // list.
                            Long::class.java -> {
                                if (contains(itemKey)) {
                                    when (Long::class) {
                                        Boolean::class -> getBoolean(itemKey, false)
                                        Float::class -> getFloat(itemKey, 0f)
                                        Int::class -> getInt(itemKey, 0)
                                        Long::class -> getLong(itemKey, 0L)
                                        String::class -> getString(itemKey, "")!!
                                        Set::class, HashSet::class -> getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            // String items: after the contains check, getString is expected to
                            // find a value, and the !! turns a null result into a
                            // NullPointerException.
                            String::class.java -> {
                                if (contains(itemKey)) {
                                    when (String::class) {
                                        Boolean::class -> getBoolean(itemKey, false)
                                        Float::class -> getFloat(itemKey, 0f)
                                        Int::class -> getInt(itemKey, 0)
                                        Long::class -> getLong(itemKey, 0L)
                                        String::class -> getString(itemKey, "")!!
                                        Set::class, HashSet::class -> getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                // Any item class other than these five gives null for every index,
                                // so the list comes back empty even when the length entry is
                                // positive.
                                null
                            }
                        }
                        // Missing or unreadable positions are dropped, not kept as nulls: with a
                        // length of 3 and only "#0" and "#2" stored, the result has two items.
                        if (itemResult != null) {
                            list.add(itemResult)
                        }
                    }
                    // T is List here, so the cast succeeds. Even an empty list is returned as a
                    // real value rather than being replaced by the default.
                    result = list as? T
                }
            } else {
                // The contains check separates stored from absent. Without it, getInt(prefKey, 0)
                // would give 0 for a missing key, the result would never be null, and the Pref
                // default could never apply.
                result = if (contains(prefKey)) {
                    // T::class picks the getter. A stored value of another type makes that getter
                    // throw ClassCastException, for example an entry written with putString and
                    // read as Int.
                    when(T::class) {
                        Boolean::class -> getBoolean(prefKey, false)
                        Float::class -> getFloat(prefKey, 0f)
                        Int::class -> getInt(prefKey, 0)
                        Long::class -> getLong(prefKey, 0L)
                        // The read keeps getString's nullable result, and a null here also falls
                        // through to the default.
                        String::class -> getString(prefKey, "")
                        // Set and HashSet are both read with getStringSet, so such a property
                        // holds strings only.
                        Set::class, HashSet::class -> getStringSet(prefKey, hashSetOf())
                        else -> null
                    }
                } else {
                    // An absent key gives null here. A present key whose T is not one of the
                    // listed classes, such as Double, also gives null through the when's else, so
                    // both cases end at the default.
                    null
                } as T?
            }
            // Because any null result is replaced, a property whose Pref default is non-null never
            // reads as null.
            return result ?: default
        }

        /**
         * Writes the value in the same key layout that getValue reads. Null removes the entry that
         * getValue looks for first, so the next read returns the default.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            // Resolved the same way as in getValue, so a get and a set on one property always use
            // the same key.
            val prefKey = key ?: property.name
            // The Kotlin apply block only fills the Editor; the Editor's own apply() after the
            // block commits the batch. All puts and removes for one list therefore land together,
            // the in-memory store is updated before setValue returns, and the disk write happens
            // in the background.
            edit().apply {
                // Lists are written as a length entry plus one entry per index, mirroring the
                // layout getValue reads.
                if (T::class == List::class) {
                    // The item class for writing comes from SetItemType().itemClass() and is
                    // matched against the same five Java classes as on the read side.
                    val itemType = SetItemType().itemClass()
                    (value as List<*>?)?.run {
                        // The length is written first and counts every position, including those
                        // whose item is removed below. For example, [1, null, 3] stores length 3
                        // with "#1" absent and reads back as [1, 3].
                        putInt("$prefKey-length", this.size)
                        // withIndex keeps each item at its list position, matching the
                        // "<key>#<index>" keys that getValue walks from 0.
                        for ((index, item) in this.withIndex()) {
                            // Built in the same "<key>#<index>" form as getValue uses.
                            val itemKey = "$prefKey#$index"
                            // This when has no else arm. For an item class outside the five,
                            // nothing is written per item, only the length, and the list reads
                            // back empty.
                            when (itemType) {
                                // as? Boolean yields null for a null item or an item of another
                                // class; let then does not run and the elvis removes that index's
                                // entry. A put returns the Editor, which is never null, so the
                                // remove runs only in that case.
                                Boolean::class.java -> {
                                    (item as? Boolean)?.let {
                                        // Matching Boolean::class, the item is stored with
                                        // putBoolean.
                                        when (Boolean::class) {
                                            Boolean::class -> putBoolean(itemKey, it)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                // Float items: an item that is a Double, which a List<Any> can
                                // hold, fails the as? Float check, and its index is removed rather
                                // than converted.
                                Float::class.java -> {
                                    (item as? Float)?.let {
                                        when (Float::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                // Int items: a Long held in a List<Any> fails the as? Int check,
                                // and its index is removed.
                                Int::class.java -> {
                                    (item as? Int)?.let {
                                        when (Int::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                // Long items: an Int held in a List<Any>, such as a boxed 7, is
                                // not a Long for as?, so its index is removed.
                                Long::class.java -> {
                                    (item as? Long)?.let {
                                        when (Long::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                // String items are each stored with putString; a null or
                                // non-String item leaves its index without an entry.
                                String::class.java -> {
                                    (item as? String)?.let {
                                        when (String::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                            }
                        }
                    } ?: remove("$prefKey-length")
                } else {
                    // A null value removes the single entry, so the next read returns the Pref
                    // default. The let block's result is non-null for any non-null value, so the
                    // remove runs only for null.
                    value?.let {
                        // T::class chooses the putter. A T outside the listed classes reaches the
                        // else arm, and then nothing is written or removed.
                        when(T::class) {
                            Boolean::class -> putBoolean(prefKey, it as Boolean)
                            Float::class -> putFloat(prefKey, it as Float)
                            Int::class -> putInt(prefKey, it as Int)
                            Long::class -> putLong(prefKey, it as Long)
                            String::class -> putString(prefKey, it as String)
                            // The cast to Set<String> does not check the elements, so they are not
                            // verified before putStringSet stores them.
                            Set::class -> putStringSet(prefKey, it as Set<String>)
                            HashSet::class -> putStringSet(prefKey, it as Set<String>)
                            else -> Unit
                        }
                    } ?: remove(prefKey)
                }
            }.apply()
        }
    }
}

/**
 * Unlike the Pref-based factories, this one takes the key and default directly and hands them to
 * PrefWithDefaultProperty. T only fixes the delegate's declared type; the getter and putter are
 * chosen at run time from the values themselves.
 */
inline fun <reified T> SharedPreferences.prefDelegateWithDefault(key: String? = null, defaultValue: T? = null): PropertyDelegate<Any?, T?> =
    PrefWithDefaultProperty(this, key, defaultValue)

/**
 * A delegate whose read path depends on defaultValue's runtime class and whose write path depends
 * on the written value's runtime class, with no List handling. A written value must have the same
 * class as defaultValue, or a later typed read throws ClassCastException: a Long default followed
 * by writing an Int reads with getLong over an int entry.
 */
class PrefWithDefaultProperty<T: Any?>(private val sharedPreferences: SharedPreferences, private val key: String?, private val defaultValue: T?): PropertyDelegate<Any?, T?> {
    // The when yields Any?, so the cast to T? at the end cannot be checked against T.
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // A null key uses the property name, as in the Pref-based delegates.
        val prefKey = key ?: property.name
        // Reads straight from the preferences on every access and caches nothing, so changes made
        // elsewhere through the same SharedPreferences show on the next read.
        return with(sharedPreferences) {
            // defaultValue decides which typed getter is used when it is a Boolean, Float, Int, Long
            // or String. It is also what an absent key returns: a defaultValue of 5 reads with
            // getInt(prefKey, 5). Any other or a null defaultValue returns the stored value as it is.
            when (defaultValue) {
                is Boolean -> getBoolean(prefKey, defaultValue)
                is Float -> getFloat(prefKey, defaultValue)
                is Int -> getInt(prefKey, defaultValue)
                is Long -> getLong(prefKey, defaultValue)
                is String -> getString(prefKey, defaultValue)
                else -> all[prefKey] ?: defaultValue
            }
        } as T?
    }

    // The putter follows the runtime class of value, not of defaultValue: writing 5 stores an Int
    // with putInt, while writing 5L stores a Long with putLong.
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // The same key rule as getValue, so reads and writes meet at one entry.
        val prefKey = key ?: property.name
        // with returns the when's result, which is the Editor that a put call returns
        // (SharedPreferences.Editor returns itself for chaining). The trailing apply() is
        // therefore the Editor's commit, so the when must stay the block's last expression.
        with (sharedPreferences.edit()) {
            when (value) {
                is Boolean -> putBoolean(prefKey, value)
                is Float -> putFloat(prefKey, value)
                is Int -> putInt(prefKey, value)
                is Long -> putLong(prefKey, value)
                is String -> putString(prefKey, value)
                else -> TODO()
            }
        }.apply()
    }
}

/**
 * The same get and set logic as prefDelegate, but over the default SharedPreferences of the
 * dialog's context. A dialog's properties therefore share entries with any other code that uses
 * those default preferences under the same keys.
 */
inline fun <reified T> Dialog.dialogPref(pref: Pref<T>): PropertyDelegate<Any?, T?> {
    // Looked up once, when dialogPref is called, and reused by every get and set of the returned
    // delegate.
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // Captured once; the Pref is not read again, so the key and default a delegate uses are fixed
    // at creation.
    val key = pref.key
    val default = pref.defaultValue
    return object : PropertyDelegate<Any?, T?> {
        /**
         * Reads from the dialog's default preferences with the same rules as prefDelegate: a list
         * comes from a length entry plus indexed entries, a scalar from a contains-guarded typed
         * getter, and null falls back to the default.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            val prefKey = key ?: property.name
            var result : T? = null
            // Only T::class == List::class sends the read to the indexed layout; List<Int> and
            // List<String> both compare equal to List::class.
            if (T::class == List::class) {
                // The item class from GetItemType drives the when below, and each item is read
                // only if its indexed entry exists.
                val itemType = GetItemType().itemClass()
                val list = mutableListOf<Any>()
                // A missing "-length" entry gives -1 and so the Pref default, while a stored 0
                // gives an empty list.
                val size = sharedPreferences.getInt("$prefKey-length", -1)
                if (size != -1) {
                    for (index in 0 until size) {
                        val itemKey = "$prefKey#$index"
                        // An item class outside Boolean, Float, Int, Long and String yields null
                        // for every index, and each null is dropped below.
                        val itemResult = when (itemType) {
                            Boolean::class.java -> {
                                // Checking contains first keeps a missing "#index" from being read
                                // as false.
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Boolean::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Float::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Float::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Int::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Int::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Long::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Long::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            String::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (String::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }
                        // Only found items enter the list, so its size can be smaller than the
                        // stored length.
                        if (itemResult != null) {
                            list.add(itemResult)
                        }
                    }
                    // Returned as is even when empty; only a missing length entry leads to the
                    // default.
                    result = list as? T
                }
            } else {
                // contains guards the read, so an absent key yields null and lets the default
                // apply. Otherwise the typed getters would return their fallbacks of false, 0, 0f,
                // 0L or an empty string.
                result = if (sharedPreferences.contains(prefKey)) {
                    when(T::class) {
                        Boolean::class -> sharedPreferences.getBoolean(prefKey, false)
                        Float::class -> sharedPreferences.getFloat(prefKey, 0f)
                        Int::class -> sharedPreferences.getInt(prefKey, 0)
                        Long::class -> sharedPreferences.getLong(prefKey, 0L)
                        String::class -> sharedPreferences.getString(prefKey, "")
                        Set::class, HashSet::class -> sharedPreferences.getStringSet(prefKey, hashSetOf())
                        else -> null
                    }
                } else {
                    null
                } as T?
            }
            // Null from either path returns the Pref default.
            return result ?: default
        }

        /**
         * Writes to the dialog's default preferences in the same layout that getValue reads.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            val prefKey = key ?: property.name
            // The block fills one Editor, and the Editor's own apply() after it commits the batch,
            // writing to disk asynchronously.
            sharedPreferences.edit().apply {
                if (T::class == List::class) {
                    val itemType = SetItemType().itemClass()
                    (value as List<*>?)?.run {
                        // The length goes in first and equals the list's size, even when some
                        // items are then removed as null or of the wrong class.
                        putInt("$prefKey-length", this.size)
                        // The item at index i is written under "<key>#i", the same key getValue
                        // reads for position i.
                        for ((index, item) in this.withIndex()) {
                            val itemKey = "$prefKey#$index"
                            when (itemType) {
                                // With a Boolean item class, each Boolean is written with
                                // putBoolean, and any item that is not a Boolean has its index
                                // removed instead.
                                Boolean::class.java -> {
                                    (item as? Boolean)?.let {
                                        when (Boolean::class) {
                                            Boolean::class -> putBoolean(itemKey, it)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Float::class.java -> {
                                    (item as? Float)?.let {
                                        when (Float::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Int::class.java -> {
                                    (item as? Int)?.let {
                                        when (Int::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Long::class.java -> {
                                    (item as? Long)?.let {
                                        when (Long::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                String::class.java -> {
                                    (item as? String)?.let {
                                        when (String::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                            }
                        }
                    } ?: remove("$prefKey-length")
                } else {
                    // A null scalar removes the entry so the default is read next; a non-null one
                    // is stored with the putter that matches T::class.
                    value?.let {
                        when(T::class) {
                            Boolean::class -> putBoolean(prefKey, it as Boolean)
                            Float::class -> putFloat(prefKey, it as Float)
                            Int::class -> putInt(prefKey, it as Int)
                            Long::class -> putLong(prefKey, it as Long)
                            String::class -> putString(prefKey, it as String)
                            Set::class -> putStringSet(prefKey, it as Set<String>)
                            HashSet::class -> putStringSet(prefKey, it as Set<String>)
                            else -> Unit
                        }
                    } ?: remove(prefKey)
                }
            }.apply()
        }
    }
}

/**
 * The same delegate as prefDelegate, over the default SharedPreferences of this Context. Contexts
 * of the same app share one default preferences file, so delegates made from different contexts
 * with the same key see one value.
 */
inline fun <reified T> Context.contextPref(pref: Pref<T>): PropertyDelegate<Any?, T?> {
    // Looked up when contextPref is called; the returned delegate keeps this instance for all
    // later reads and writes.
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
    val key = pref.key
    val default = pref.defaultValue
    return object : PropertyDelegate<Any?, T?> {
        /**
         * The read path is identical to prefDelegate's, with the key resolved on each call from
         * the property name when the Pref has none.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            val prefKey = key ?: property.name
            var result : T? = null
            // List types read the indexed layout; all other types read a single entry.
            if (T::class == List::class) {
                val itemType = GetItemType().itemClass()
                val list = mutableListOf<Any>()
                // getInt with a fallback of -1 separates "never written or removed" from a written
                // length. The length entry must be an int, as setValue's putInt makes it, or
                // getInt throws ClassCastException.
                val size = sharedPreferences.getInt("$prefKey-length", -1)
                if (size != -1) {
                    for (index in 0 until size) {
                        val itemKey = "$prefKey#$index"
                        // Each branch reads with the getter of its own item class after a contains
                        // check, and yields null for missing indices.
                        val itemResult = when (itemType) {
                            Boolean::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Boolean::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Float::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Float::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Int::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Int::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Long::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Long::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            String::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (String::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }
                        // Null items are left out, so with a stored length of 4 and "#3" missing,
                        // the list has three items.
                        if (itemResult != null) {
                            list.add(itemResult)
                        }
                    }
                    result = list as? T
                }
            } else {
                // Without this check, a missing Long would read as 0L and never reach the default.
                result = if (sharedPreferences.contains(prefKey)) {
                    when(T::class) {
                        Boolean::class -> sharedPreferences.getBoolean(prefKey, false)
                        Float::class -> sharedPreferences.getFloat(prefKey, 0f)
                        Int::class -> sharedPreferences.getInt(prefKey, 0)
                        Long::class -> sharedPreferences.getLong(prefKey, 0L)
                        String::class -> sharedPreferences.getString(prefKey, "")
                        Set::class, HashSet::class -> sharedPreferences.getStringSet(prefKey, hashSetOf())
                        else -> null
                    }
                } else {
                    null
                } as T?
            }
            // A null result means nothing usable was found, and the Pref default is returned in
            // that case.
            return result ?: default
        }

        /**
         * Writes in the layout that this delegate's getValue reads, on the same preferences
         * instance.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            val prefKey = key ?: property.name
            // Puts and removes are staged on one Editor, then committed together by the apply()
            // after the block.
            sharedPreferences.edit().apply {
                if (T::class == List::class) {
                    val itemType = SetItemType().itemClass()
                    (value as List<*>?)?.run {
                        // Written before the items, in the same batch. A null list removes only
                        // this length entry, which is enough for getValue to return the default.
                        putInt("$prefKey-length", this.size)
                        for ((index, item) in this.withIndex()) {
                            // Index keys are built the same way in getValue, and changing either
                            // side alone loses the stored items.
                            val itemKey = "$prefKey#$index"
                            when (itemType) {
                                Boolean::class.java -> {
                                    (item as? Boolean)?.let {
                                        when (Boolean::class) {
                                            Boolean::class -> putBoolean(itemKey, it)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Float::class.java -> {
                                    (item as? Float)?.let {
                                        when (Float::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Int::class.java -> {
                                    (item as? Int)?.let {
                                        when (Int::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Long::class.java -> {
                                    (item as? Long)?.let {
                                        when (Long::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                String::class.java -> {
                                    (item as? String)?.let {
                                        when (String::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                            }
                        }
                    } ?: remove("$prefKey-length")
                } else {
                    // The let block runs the put only for a non-null value; a null value removes
                    // prefKey.
                    value?.let {
                        when(T::class) {
                            Boolean::class -> putBoolean(prefKey, it as Boolean)
                            Float::class -> putFloat(prefKey, it as Float)
                            Int::class -> putInt(prefKey, it as Int)
                            Long::class -> putLong(prefKey, it as Long)
                            String::class -> putString(prefKey, it as String)
                            Set::class -> putStringSet(prefKey, it as Set<String>)
                            HashSet::class -> putStringSet(prefKey, it as Set<String>)
                            else -> Unit
                        }
                    } ?: remove(prefKey)
                }
            }.apply()
        }

    }
}

/**
 * The same delegate over the default SharedPreferences of the view's context, looked up once when
 * viewPref is called.
 */
inline fun <reified T> View.viewPref(pref: Pref<T>): PropertyDelegate<Any?, T?> {
    // Shared by the returned get and set. Every delegate from viewPref reads the app's default
    // preferences, not storage specific to the view.
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    val key = pref.key
    val default = pref.defaultValue
    return object : PropertyDelegate<Any?, T?> {
        /**
         * The same read steps as prefDelegate: the key comes from the Pref or the property name,
         * then the list or scalar path runs, then the default applies.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            val prefKey = key ?: property.name
            var result : T? = null
            // T::class equals List::class for every List type, so the item class has to come from
            // GetItemType below.
            if (T::class == List::class) {
                val itemType = GetItemType().itemClass()
                val list = mutableListOf<Any>()
                // An absent length entry gives -1 and then the default; a positive length walks
                // that many indexed entries.
                val size = sharedPreferences.getInt("$prefKey-length", -1)
                if (size != -1) {
                    for (index in 0 until size) {
                        val itemKey = "$prefKey#$index"
                        // The outer when is on the item class, and each branch reads with the
                        // getter of that same class, for example getLong for Long::class.java.
                        val itemResult = when (itemType) {
                            Boolean::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Boolean::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Float::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Float::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Int::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Int::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Long::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Long::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            String::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (String::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }
                        // Indices whose entry is missing are dropped, so the list is never padded
                        // with fallback values.
                        if (itemResult != null) {
                            list.add(itemResult)
                        }
                    }
                    result = list as? T
                }
            } else {
                // The typed getter runs only when the key exists; a missing key leaves the result
                // null.
                result = if (sharedPreferences.contains(prefKey)) {
                    when(T::class) {
                        Boolean::class -> sharedPreferences.getBoolean(prefKey, false)
                        Float::class -> sharedPreferences.getFloat(prefKey, 0f)
                        Int::class -> sharedPreferences.getInt(prefKey, 0)
                        Long::class -> sharedPreferences.getLong(prefKey, 0L)
                        String::class -> sharedPreferences.getString(prefKey, "")
                        Set::class, HashSet::class -> sharedPreferences.getStringSet(prefKey, hashSetOf())
                        else -> null
                    }
                } else {
                    null
                } as T?
            }
            // Falls back to the Pref default whenever the read found nothing.
            return result ?: default
        }

        /**
         * Writes mirror the read layout, and a null value clears the entry that getValue checks
         * first.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            val prefKey = key ?: property.name
            // The scope-function block stages the edits, and the Editor's apply() after it commits
            // them.
            sharedPreferences.edit().apply {
                if (T::class == List::class) {
                    val itemType = SetItemType().itemClass()
                    (value as List<*>?)?.run {
                        // The length is the full list size, counting null and mismatched items
                        // that are removed below.
                        putInt("$prefKey-length", this.size)
                        for ((index, item) in this.withIndex()) {
                            val itemKey = "$prefKey#$index"
                            // There is no else arm: with an item class other than the five listed,
                            // only the length entry is written.
                            when (itemType) {
                                Boolean::class.java -> {
                                    (item as? Boolean)?.let {
                                        when (Boolean::class) {
                                            Boolean::class -> putBoolean(itemKey, it)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Float::class.java -> {
                                    (item as? Float)?.let {
                                        when (Float::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Int::class.java -> {
                                    (item as? Int)?.let {
                                        when (Int::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Long::class.java -> {
                                    (item as? Long)?.let {
                                        when (Long::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                String::class.java -> {
                                    (item as? String)?.let {
                                        when (String::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                            }
                        }
                    } ?: remove("$prefKey-length")
                } else {
                    // A non-null scalar is stored with the putter for T::class; null removes the
                    // entry.
                    value?.let {
                        when(T::class) {
                            Boolean::class -> putBoolean(prefKey, it as Boolean)
                            Float::class -> putFloat(prefKey, it as Float)
                            Int::class -> putInt(prefKey, it as Int)
                            Long::class -> putLong(prefKey, it as Long)
                            String::class -> putString(prefKey, it as String)
                            Set::class -> putStringSet(prefKey, it as Set<String>)
                            HashSet::class -> putStringSet(prefKey, it as Set<String>)
                            else -> Unit
                        }
                    } ?: remove(prefKey)
                }
            }.apply()
        }

    }
}

/**
 * The same delegate over the default SharedPreferences of the fragment's context. Because the
 * preferences are resolved lazily, the delegate can be created while the fragment is constructed,
 * but each get or set must come after the fragment is attached.
 */
inline fun <reified T> Fragment.fragmentPref(pref: Pref<T>): PropertyDelegate<Any?, T?> {
    // A delegate is made when the fragment is built, before it has a context, so the preferences
    // are looked up on first use, once the fragment is attached, and not again.
    val sharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(requireContext()) }
    // The key and default are taken from the Pref right away, as in the other factories; only the
    // preferences lookup is deferred.
    val key = pref.key
    val default = pref.defaultValue
    return object : PropertyDelegate<Any?, T?> {
        /**
         * The first get or set triggers the lazy lookup. Before attachment, requireContext throws
         * IllegalStateException, and because lazy does not keep a failed initializer's result, the
         * lookup is tried again on the next access.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            val prefKey = key ?: property.name
            var result : T? = null
            if (T::class == List::class) {
                val itemType = GetItemType().itemClass()
                val list = mutableListOf<Any>()
                // After the first successful access, this reuses the cached preferences, even if
                // the fragment later detaches.
                val size = sharedPreferences.getInt("$prefKey-length", -1)
                if (size != -1) {
                    for (index in 0 until size) {
                        val itemKey = "$prefKey#$index"
                        // The item class selects a getter of that same class, and each read is
                        // guarded by contains.
                        val itemResult = when (itemType) {
                            Boolean::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Boolean::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Float::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Float::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Int::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Int::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            Long::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (Long::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            String::class.java -> {
                                if (sharedPreferences.contains(itemKey)) {
                                    when (String::class) {
                                        Boolean::class -> sharedPreferences.getBoolean(itemKey, false)
                                        Float::class -> sharedPreferences.getFloat(itemKey, 0f)
                                        Int::class -> sharedPreferences.getInt(itemKey, 0)
                                        Long::class -> sharedPreferences.getLong(itemKey, 0L)
                                        String::class -> sharedPreferences.getString(itemKey, "")!!
                                        Set::class, HashSet::class -> sharedPreferences.getStringSet(itemKey, hashSetOf())!!
                                        else -> null
                                    }
                                } else {
                                    null
                                }
                            }
                            else -> {
                                null
                            }
                        }
                        // Missing entries are skipped rather than stored as nulls.
                        if (itemResult != null) {
                            list.add(itemResult)
                        }
                    }
                    // Any list, including an empty one, is returned instead of the default.
                    result = list as? T
                }
            } else {
                // contains decides presence, so an absent key yields null and, on return, the
                // default.
                result = if (sharedPreferences.contains(prefKey)) {
                    when(T::class) {
                        Boolean::class -> sharedPreferences.getBoolean(prefKey, false)
                        Float::class -> sharedPreferences.getFloat(prefKey, 0f)
                        Int::class -> sharedPreferences.getInt(prefKey, 0)
                        Long::class -> sharedPreferences.getLong(prefKey, 0L)
                        String::class -> sharedPreferences.getString(prefKey, "")
                        Set::class, HashSet::class -> sharedPreferences.getStringSet(prefKey, hashSetOf())
                        else -> null
                    }
                } else {
                    null
                } as T?
            }
            // A null result returns the Pref default.
            return result ?: default
        }

        /**
         * The write side uses the same lazily found preferences, so a set before attachment throws
         * just as a get would.
         */
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            val prefKey = key ?: property.name
            // The edits are staged in the block, and the Editor's apply() after it commits them.
            sharedPreferences.edit().apply {
                if (T::class == List::class) {
                    val itemType = SetItemType().itemClass()
                    (value as List<*>?)?.run {
                        // The size is written first, in the same Editor as the items, so both are
                        // committed by one apply().
                        putInt("$prefKey-length", this.size)
                        for ((index, item) in this.withIndex()) {
                            val itemKey = "$prefKey#$index"
                            // As in the read path, only the Boolean, Float, Int, Long and String
                            // item classes write anything per index.
                            when (itemType) {
                                Boolean::class.java -> {
                                    (item as? Boolean)?.let {
                                        when (Boolean::class) {
                                            Boolean::class -> putBoolean(itemKey, it)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Float::class.java -> {
                                    (item as? Float)?.let {
                                        when (Float::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Int::class.java -> {
                                    (item as? Int)?.let {
                                        when (Int::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                Long::class.java -> {
                                    (item as? Long)?.let {
                                        when (Long::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it)
                                            String::class -> putString(itemKey, it as String)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                                String::class.java -> {
                                    (item as? String)?.let {
                                        when (String::class) {
                                            Boolean::class -> putBoolean(itemKey, it as Boolean)
                                            Float::class -> putFloat(itemKey, it as Float)
                                            Int::class -> putInt(itemKey, it as Int)
                                            Long::class -> putLong(itemKey, it as Long)
                                            String::class -> putString(itemKey, it)
                                            Set::class -> putStringSet(itemKey, it as Set<String>)
                                            HashSet::class -> putStringSet(itemKey, it as Set<String>)
                                            else -> Unit
                                        }
                                    } ?: remove(itemKey)
                                }
                            }
                        }
                    } ?: remove("$prefKey-length")
                } else {
                    // A null value removes the entry; otherwise T::class picks the putter and the
                    // value is cast to that type.
                    value?.let {
                        when(T::class) {
                            Boolean::class -> putBoolean(prefKey, it as Boolean)
                            Float::class -> putFloat(prefKey, it as Float)
                            Int::class -> putInt(prefKey, it as Int)
                            Long::class -> putLong(prefKey, it as Long)
                            String::class -> putString(prefKey, it as String)
                            Set::class -> putStringSet(prefKey, it as Set<String>)
                            HashSet::class -> putStringSet(prefKey, it as Set<String>)
                            else -> Unit
                        }
                    } ?: remove(prefKey)
                }
            }.apply()
        }

    }
}
