/*
 * Subclasses PrefItemType with type argument Any and declares no members of its own.
 */
package app.prefs

class SetItemTypeAlt : PrefItemType<Any>()
