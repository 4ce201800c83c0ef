/*
 * Refreshes the animation list on the UI thread after the off entry is chosen, so the ticks are
 * redrawn.
 */
package app.adapters;

public class AnimationNotifyRunnable implements Runnable {
    public final AnimationItemClickListener listener;

    public AnimationNotifyRunnable(final AnimationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.adapter.notifyDataSetChanged();
    }
}
