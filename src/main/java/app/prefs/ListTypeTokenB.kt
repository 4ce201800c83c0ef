package app.prefs

/**
 * Type token for the element type of a list preference when writing it.
 */
class ListTypeTokenB<T : Any> : PrefItemType<T>()
