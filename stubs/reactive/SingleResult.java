// Stand-in for SimpleCropView's reactive results (not served here): written from the app's calls.
package reactive;

/** A result worked out on the calling thread when it is asked for. */
public interface SingleResult<T> {

    T get() throws Exception;
}
