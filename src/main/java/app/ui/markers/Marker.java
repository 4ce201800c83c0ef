/*
 * Empty marker interface that carries only thread-safety and SDK-keep annotations.
 */
package app.ui.markers;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
@com.google.android.gms.common.annotation.KeepForSdk
public interface Marker {
}
