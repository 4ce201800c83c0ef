/*
 * Subclasses PrefItemType with type argument Any and adds no members or overrides.
 */
package app.prefs

class GetItemTypeAlt : PrefItemType<Any>()
