package tv.belsario.screen.api.adapter;

import android.app.Activity;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

/**
 * Adapter that controls playback by dispatching remote key events
 * (play/pause, back) to the current activity
 * 
 */
public class PhysicalRemoteAdapter extends VZBAdapter {

    /**
     * Weak, so the adapter does not keep the activity alive after it is gone.
     */
    private WeakReference<Activity> activityRef;

    public PhysicalRemoteAdapter() {

    }

    public PhysicalRemoteAdapter(VZBBaseAdapter base) {
        super(base);
    }

    /**
     * play and pause both send the same play/pause toggle key, down only, so the outcome depends
     * on the player's current state. Without an activity nothing is sent and the call is not
     * passed down the chain.
     */
    @Override
    public void pause() {
        if (activityRef != null && activityRef.get() != null) {
            // The key is dispatched on the UI thread. The call is forwarded to base right away,
            // possibly before the key event runs.
            dispatchOnUiThread(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            super.pause();
        }
    }

    @Override
    public void play() {
        if (activityRef != null && activityRef.get() != null) {
            dispatchOnUiThread(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
            super.play();
        }
    }

    /**
     * Clears the reference but keeps the holder, so later calls find no activity and do nothing.
     */
    public void removeActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void setActivity(Activity activity) {
        removeActivity();
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * stop sends a full BACK press, down then up.
     */
    @Override
    public void stop() {
        if (activityRef != null && activityRef.get() != null) {
            dispatchOnUiThread(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK),
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            super.stop();
        }
    }

    /**
     * Dispatches the events in order on the UI thread, to the activity held when they run.
     */
    private void dispatchOnUiThread(final KeyEvent... events) {
        activityRef.get().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The activity may be gone or removed by the time this runs.
                Activity activity = activityRef.get();
                if (activity != null) {
                    for (KeyEvent event : events) {
                        activity.dispatchKeyEvent(event);
                    }
                }
            }

        });
    }
}
