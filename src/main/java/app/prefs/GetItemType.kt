/*
 * Defines a PrefItemType subclass with type argument Any and no added members.
 */
package app.prefs

class GetItemType : PrefItemType<Any>()
