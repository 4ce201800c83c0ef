/*
 * Iteration yields the listeners to notify; add reports whether the listener was accepted.
 */
package events;

/** Registered listeners, in the order they were added; the same listener may be added twice. */
public interface ListenerCollection<T> extends Iterable<T> {
    boolean add(T listener);
}
