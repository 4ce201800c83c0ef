// Stand-in for SimpleCropView's reactive results (not served here): written from the app's calls.
package reactive;

/** Work done on the calling thread when it is awaited. */
public interface CompletionResult {

    void await() throws Exception;
}
