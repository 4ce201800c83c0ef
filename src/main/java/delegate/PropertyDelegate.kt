package delegate

import kotlin.properties.ReadWriteProperty

/** A read and write property delegate, Kotlin's ReadWriteProperty. */
typealias PropertyDelegate<R, T> = ReadWriteProperty<R, T>
