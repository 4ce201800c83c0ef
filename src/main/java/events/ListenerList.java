package events;

import java.util.ArrayList;

/** A ListenerCollection backed by a list, whose iterator can remove. */
public class ListenerList<T> extends ArrayList<T> implements ListenerCollection<T> {
}
