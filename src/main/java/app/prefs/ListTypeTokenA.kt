package app.prefs

/**
 * Type token for the element type of a list preference when reading it.
 */
class ListTypeTokenA<T : Any> : PrefItemType<T>()
