/*
 * Refreshes the DIY font list on the UI thread after the default font is chosen, redrawing the
 * tick.
 */
package app.adapters;

public class FontNotifyRunnable implements Runnable {
    public final FontItemClickListener listener;

    public FontNotifyRunnable(final FontItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.adapter.notifyDataSetChanged();
    }
}
