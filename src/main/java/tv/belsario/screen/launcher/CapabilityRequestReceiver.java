/*
 * Answers any received broadcast, whatever its action or extras, by handing the context to
 * CustomIntentBroadcaster.broadcast; the incoming intent is never read.
 */
package tv.belsario.screen.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdano.base.CustomIntentBroadcaster;

public class CapabilityRequestReceiver extends BroadcastReceiver {

    private static final String TAG = CapabilityRequestReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomIntentBroadcaster.broadcast(context);
    }
}
