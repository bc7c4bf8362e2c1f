/*
 * Bridges a native engine object to the mobile analytics library by wrapping the static Config and
 * Analytics calls in one instance per activity. The constructor hands the library the application
 * context and registers a lifecycle listener on the activity. After startCollectLifecycleData
 * turns collection on, activity pause and resume events pause and restart it with the same saved
 * context data. cleanup later removes that listener on the UI thread. Privacy status crosses the
 * boundary as an int (1 opt-in, 2 opt-out, 3 unknown), and tracking methods take parallel key and
 * value arrays that become context data maps.
 */
package tv.milevex.tvsdk.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.MobilePrivacyStatus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import tv.milevex.youiengine.CYIActivity;

public class AdobeTvsdkAnalytics {

    private static final String TAG = "AdobeTvsdkAnalytics";

    private CYIActivity mActivity;
    private long        mNativePointer;

    private Context     mContext;

    /**
     * Context data from the latest startCollectLifecycleData call, reused on every resume so
     * restarted sessions carry the same values; null until that call.
     */
    private Map<String,Object> mContextData;

    /**
     * Stays false until startCollectLifecycleData, so the listener leaves collection untouched for
     * pauses and resumes that happen before it.
     */
    private boolean     mCollectLifecycleData;

    private Handler mMainHandler;

    public AdobeTvsdkAnalytics(CYIActivity activity, long nativePointer)
    {
        Log.d(TAG, "creating AdobeTvsdkAnalytics...");

        mActivity = activity;
        mNativePointer = nativePointer;
        mContextData = null;
        mCollectLifecycleData = false;

        mMainHandler = new Handler(Looper.getMainLooper());

        // The application context lives as long as the process rather than this activity.
        mContext = mActivity.getApplicationContext();
        Config.setContext(mContext);

        Log.d(TAG, "Adding lifecylce listener");
        // The listener field is initialised before the constructor body runs, so it is non-null
        // here and is the same object cleanup later removes.
        mActivity.addLifecycleListener(lifecycleListener);

    }

    public String getVersion()
    {
        return Config.getVersion();
    }

    // privacy status
    public int getPrivacyStatus()
    {
        // Starts at 3 so an unexpected status still maps to unknown.
        int nPrivacyStatus = 3; // MOBILE_PRIVACY_STATUS_UNKNOWN
        MobilePrivacyStatus privacyStatus = Config.getPrivacyStatus();
        switch(privacyStatus)
        {
            case MOBILE_PRIVACY_STATUS_OPT_IN:
                nPrivacyStatus = 1;
                break;
            case MOBILE_PRIVACY_STATUS_OPT_OUT:
                nPrivacyStatus = 2;
                break;
            case MOBILE_PRIVACY_STATUS_UNKNOWN:
            default:
                nPrivacyStatus = 3;
                break;
        }

        return nPrivacyStatus;
    }

    public void setPrivacyStatus(int nPrivacyStatus)
    {
        // Any int other than 1 or 2 falls through to unknown, so 0, 3 and, for example, 7 all set
        // MOBILE_PRIVACY_STATUS_UNKNOWN.
        switch(nPrivacyStatus)
        {
            case 1: // MOBILE_PRIVACY_STATUS_OPT_IN
            {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
            }
            break;
            case 2: // MOBILE_PRIVACY_STATUS_OPT_OUT
            {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            }
            break;
            case 3: // MOBILE_PRIVACY_STATUS_UNKNOWN
            case 0: // MOBILE_PRIVACY_STATUS_UNKNOWN

            default:
            {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
            }
            break;
        }
    }

    // lifetime value
    public void trackLifetimeValueIncrease(float fIncreaseValueBy, String[] sKeys, String[] sValues)
    {
        // The same key and value rules as createMap apply here.
        HashMap<String, Object> contextData = createMap(sKeys, sValues);

        // The float's shortest decimal form is sent, so 0.1f arrives as 0.1.
        Analytics.trackLifetimeValueIncrease(
                new BigDecimal(Float.toString(fIncreaseValueBy)),
                contextData
        );
    }

    public float getLifetimeValue()
    {
        // The library's BigDecimal is narrowed to float, so digits beyond float precision are
        // rounded away.
        return Config.getLifetimeValue().floatValue();
    }

    // user id
    public String getUserIdentifier()
    {
        return Config.getUserIdentifier();
    }

    public void setUserIdentifier(String sUserId)
    {
        Config.setUserIdentifier(sUserId);
    }

    // debug logging
    public boolean getDebugLogging()
    {
        return Config.getDebugLogging();
    }

    public void setDebugLogging(boolean bDebugLogging)
    {
        Config.setDebugLogging(bDebugLogging);
    }

    // lifecycle
    public void keepLifecycleSessionAlive()
    {

    }

    // state
    public void trackState(String sState)
    {
        // Passing null sends the state with no context data; trackStateWithData is the variant
        // that carries it.
        Analytics.trackState(
                sState,
                null // no context data for this state
        );
    }

    public void trackStateWithData(String sState, String[] sKeys, String[] sValues)
    {
        Map<String, Object> contextData = createMap(sKeys, sValues);

        Analytics.trackState(
                sState,
                contextData
        );
    }

    // action
    public void trackAction(String sAction)
    {
        Analytics.trackAction(
                sAction,
                null // no context data for this action
        );
    }

    public void trackActionWithData(String sAction, String[] sKeys, String[] sValues)
    {
        Map<String, Object> contextData = createMap(sKeys, sValues);

        Analytics.trackAction(
                sAction,
                contextData
        );
    }

    public void trackTimedActionStart(String sAction)
    {
        Analytics.trackTimedActionStart(
                sAction,
                null // no context data for this action
        );
    }

    public void trackTimedActionStartWithData(String sAction, String[] sKeys, String[] sValues)
    {
        Map<String, Object> contextData = createMap(sKeys, sValues);

        Analytics.trackTimedActionStart(
                sAction,
                contextData
        );
    }

    public void trackTimedActionUpdate(String sAction)
    {
        Analytics.trackTimedActionUpdate(
                sAction,
                null // no context data for this action
        );
    }

    public void trackTimedActionUpdateWithData(String sAction, String[] sKeys, String[] sValues)
    {
        Map<String, Object> contextData = createMap(sKeys, sValues);

        Analytics.trackTimedActionUpdate(
                sAction,
                contextData
        );
    }

    public void trackTimedActionEnd(String sAction)
    {
        // Unlike start and update, no variant with data is offered for ending, so the end always
        // sends null context data.
        Analytics.trackTimedActionEnd(sAction, null);
    }

    // utilities
    private HashMap<String, Object> createMap(String[] sKeys, String[] sValues) {
        HashMap<String, Object> map = new HashMap<>();

        // Walks sKeys, so sValues must be at least as long; extra values are ignored. A repeated
        // key keeps its last value, so keys {a, a} with values {1, 2} give a=2.
        for (int i = 0; i < sKeys.length; i++) {
            map.put(sKeys[i], sValues[i]);
        }

        return map;
    }

    private void dumpMap(String[] sKeys, String[] sValues) {
        for (int i = 0; i < sKeys.length; i++) {
            Log.d(TAG, "dumpMap: " + sKeys[i] + " " + sValues[i]);
        }
    }

    public void cleanup() {
        if (mActivity != null) {
            // The removal is posted to the UI thread, so this returns before it happens and
            // callbacks may still arrive until it runs.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Removing lifecycle listener");
                    mActivity.removeLifecycleListener(lifecycleListener);
                }
            });
        }
    }

    public void startCollectLifecycleData(String[] sKeys, String[] sValues)
    {
        // The map is kept so resumes can restart collection with it; a second call replaces the
        // stored data.
        mContextData = createMap(sKeys, sValues);
        // Collection starts immediately rather than waiting for the next resume.
        Config.collectLifecycleData(mActivity, mContextData);
        // Set after the first start so later pauses and resumes take effect; nothing shown sets it
        // back to false.
        mCollectLifecycleData = true;
    }

    /**
     * One instance per wrapper, registered in the constructor and removed in cleanup by reference.
     */
    private CYILifecycleListener lifecycleListener = new CYILifecycleListener();

    class CYILifecycleListener implements CYIActivity.LifecycleListener {
        @Override
        public void onActivityPaused() {
            // Without this check a pause before collection started would call pause on the library
            // for nothing.
            if(mCollectLifecycleData) {
                Log.d(TAG, "Activity is pausing.  Stop collecting lifecycle data.");
                Config.pauseCollectingLifecycleData();
            }
        }

        @Override
        public void onActivityResumed() {
            if(mCollectLifecycleData) {
                Log.d(TAG, "Activity is resuming. Start collecting lifecycle data.");
                // Restarts collection with the map saved by startCollectLifecycleData, so each
                // resumed session reports the same context data.
                Config.collectLifecycleData(mActivity, mContextData);
            }
        }
    }
}
