/*
 * Defines an empty PrefItemType subclass whose type argument is fixed to Any.
 */
package app.prefs

class SetItemType : PrefItemType<Any>()
