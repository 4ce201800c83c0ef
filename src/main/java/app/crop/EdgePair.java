package app.crop;

import com.edmodo.cropper.cropwindow.edge.Edge;

/**
 * A class that consists of two edges.
 */
public class EdgePair {

    /**
     * Both fields are public and mutable, and the constructor accepts null edges.
     */
    public Edge first;
    public Edge second;

    public EdgePair(Edge first, Edge second) {
        this.first = first;
        this.second = second;
    }
}
