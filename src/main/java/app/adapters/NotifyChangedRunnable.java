/*
 * Rebinds every font tile after the default font is applied, so the ticks are recomputed from the
 * new selection.
 */
package app.adapters;

public class NotifyChangedRunnable implements Runnable {

    public final FontClickListener clickListener;

    public NotifyChangedRunnable(FontClickListener fontClickListener) {
        this.clickListener = fontClickListener;
    }

    @Override
    public void run() {
        this.clickListener.adapter.notifyDataSetChanged();
    }
}
