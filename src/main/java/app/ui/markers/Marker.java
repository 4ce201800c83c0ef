package app.ui.markers;

import h8.j_2;

/**
 * Empty interface that carries only the two annotations above it.
 */
@j_2
@r3.b_2
public interface Marker {
}
