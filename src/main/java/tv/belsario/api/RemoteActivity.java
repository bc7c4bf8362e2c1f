/*
 * Opened with a link whose path holds a GUID. It lays out the title view and asks the adapter for
 * the video. Then, on the UI thread, it starts a metadata lookup and smart play. Without a
 * connected screen, play finishes the activity right after smartPlay, so the title is seen only
 * while casting. A missing adapter, link or GUID, or a failed lookup, closes the activity.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Opens a casting-scheme link: the GUID in the link's path is resolved through the app's smart
 * play adapter, the video's title is shown and the video is smart played, cast to the connected
 * screen or played on the phone. Without a connected screen the activity closes after handing the
 * video on.
 */
public class RemoteActivity extends Activity {

    private static final String TAG = RemoteActivity.class.getSimpleName();

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets (large and extra large screens) turn landscape when the UI settings ask for it.
        LayoutsConfig uiConfig = BelsarioContext.getInstance().getUiConfig();
        // The mask keeps only the size bits of screenLayout, so the >= compare ranks small,
        // normal, large and xlarge in that order.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (uiConfig != null && uiConfig.isForceTabletLandscapeOrientation() && screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.belsario_remote);
        titleView = findViewById(R.id.belsario_video_title);

        final ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        Uri link = getIntent().getData();
        String path = (link == null) ? null : link.getPath();
        // The path needs at least one character after the slash. For example, "/abc" yields "abc",
        // while "/" or an empty path closes the activity.
        if (adapter == null || path == null || path.length() < 2) {
            Logger.w(TAG, "Nothing to open: " + link);
            finish();
            return;
        }

        // The path is "/<GUID>".
        adapter.getVideoInfoByGUID(path.substring(1), new ICommandCallback<Object>() {
            @Override
            public void onSuccess(final Object video) {
                // The adapter's callback thread is not known, so play, which touches views, is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        play(adapter, video);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Video not found: " + error);
                finish();
            }
        });
    }

    private void play(ISmartPlayAdapter adapter, Object video) {
        adapter.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata metadata) {
                // A metadata failure leaves the title empty and does not stop smart play.
                titleView.setText(metadata.getTitle());
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "No metadata: " + error);
            }
        });

        // A progress of 0 starts the video from the beginning.
        BelsarioContext.getInstance().smartPlay(this, video, 0);
        // Checked after smartPlay. With a connected device the activity stays open to show the
        // title. Without one, any local playback has already been handed off.
        if (BelsarioContext.getInstance().getCastIconProxy().getConnectedDevice() == null) {
            finish();
        }
    }
}
