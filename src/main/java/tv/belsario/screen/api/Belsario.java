package tv.belsario.screen.api;

import android.app.Activity;
import android.app.Application;

import tv.belsario.screen.session.SessionManager;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.adapter.PhysicalRemoteAdapter;
import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.adapter.VZBBaseAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.utils.Logger;

/**
 * The single central class for everything Belsario. It holds the chain of
 * playback adapters (physical remote, video and ad adapters on top of a base
 * adapter) and hands the selected video to the session manager.
 */
public class Belsario {

	private static final String TAG = Belsario.class.getSimpleName();

	/**
	 * Created lazily by getInstance; every later call returns this same object.
	 */
	private static Belsario instance;

	private boolean initialized = false;

	private VZBBaseAdapter baseAdapter;
	private VZBBaseAdapter adapterChainHead;

	private VZBAdapter videoAdapter;
	private VZBAdapter adAdapter;

	private IAppAdapter appAdapter;


	public static Belsario getInstance() {
        if(instance == null) {
            instance = new Belsario();
        }
        return instance;
    }

    private Activity activity;
    private PhysicalRemoteAdapter physicalRemoteAdapter;

    /**
     * The chain starts as PhysicalRemoteAdapter -> baseAdapter. baseAdapter stays the tail of the
     * chain for the life of this object. activity is still null here, so the remote adapter starts
     * without one.
     */
    private Belsario() {

        baseAdapter = new VZBBaseAdapter();

        // chain head starts as base adapter
        adapterChainHead = baseAdapter;

        // set up physical remote adapter for play/pause and back key handling
        initPhysicalRemoteAdapter();

        Logger.d(TAG, "Initialized Belsario with adapters");
        logAdapterChain();

    }

    /**
     * Returns the adapter whose base is location. Returns null when location is the head or is
     * never reached. The walk stops at the first node that is not a VZBAdapter, which is the tail.
     */
    private VZBAdapter findAdapterWrapping(VZBBaseAdapter location) {
		VZBBaseAdapter adapter = adapterChainHead;
		VZBAdapter prev = null;
		while (adapter != null) {
			if (adapter == location) {
				return prev;
			} else if (adapter instanceof VZBAdapter) {
				prev = (VZBAdapter) adapter;
				adapter = prev.getBase();
			} else {
				adapter = null;
			}

		}
		return null;
	}

	/**
	 * The session manager's selected video is cleared only when destroySession is true.
	 * setVideoAdapter passes false because it sets a new video right after.
	 */
	private void clearVideoAdapter(boolean destroySession) {

		Logger.d(TAG, "removing video adapter. Video = ");

		if (videoAdapter != null) {
			removeAdapter(videoAdapter);
			videoAdapter = null;
		}

		Logger.v(TAG, "After removeVideoAdapter");
		logAdapterChain();

		activity = null;

		if (physicalRemoteAdapter != null) {
			physicalRemoteAdapter.removeActivity();
		}

		if (destroySession) {
			SessionManager.getInstance().clearSelectedVideo();
		}
	}

	private void logAdapterChain() {
		VZBBaseAdapter adapter = adapterChainHead;
		while (adapter instanceof VZBAdapter) {
			Logger.v(TAG,
					"[EXT-] "
							+ (adapter != null ? adapter.getClass().getName()
									: "NULL"));
			adapter = ((VZBAdapter) adapter).getBase();
		}
		Logger.v(TAG,
				"[BASE] "
						+ (adapter != null ? adapter.getClass().getName()
								: "NULL"));
	}

	/**
	 * 
	 * Disables Belsario logging
	 * 
	 */
	public void disableLogging() {
		// Marks a log level as chosen, so init() keeps it instead of turning logging off.
		initialized = true;
		Logger.setLogLevel(Logger.TYPE.NONE);
	}

	/**
	 * Pushes ad on the front of the chain. It wraps the previous head and becomes the first
	 * adapter to receive calls.
	 */
	public void addAdapter(VZBAdapter ad) {
		ad.setBase(adapterChainHead);
		adapterChainHead = ad;
		Logger.v(TAG, "After addAdapter");
		logAdapterChain();
	}

	/**
	 * 
	 * Enables Belsario info logging
	 * 
	 */
	public void enableInfoLogging() {
		initialized = true;
		Logger.setLogLevel(Logger.TYPE.INFO);
	}

	/**
	 * 
	 * Enables Belsario verbose logging
	 * 
	 */
	public void enableVerboseLogging() {
		initialized = true;
		Logger.setLogLevel(Logger.TYPE.VERBOSE);
	}

	/**
	 * Does nothing.
	 * 
	 */
	public void noOp() {
		
	}

	/**
	 * Returns the head of the chain, not baseAdapter, so calls pass through every adapter in front
	 * of the tail.
	 */
	public VZBBaseAdapter getBaseAdapter() {
		return adapterChainHead;
	}

	public IAppAdapter getAppAdapter() {
		return appAdapter;
	}

	/**
	 * Removing first keeps at most one remote adapter in the chain. The new one goes at the head,
	 * above any video or ad adapter.
	 */
	public void initPhysicalRemoteAdapter() {
		removePhysicalRemoteAdapter();
		physicalRemoteAdapter = new PhysicalRemoteAdapter();
		if (activity != null) {
			physicalRemoteAdapter.setActivity(activity);
		}
		addAdapter(physicalRemoteAdapter);
	}

	public void removePhysicalRemoteAdapter() {
		if (physicalRemoteAdapter != null) {
			removeAdapter(physicalRemoteAdapter);
			physicalRemoteAdapter.removeActivity();
			physicalRemoteAdapter = null;
		}
		Logger.v(TAG, "After removePhysicalRemoteAdapter");
		logAdapterChain();
	}

	/**
	 * Use this API to initialize the Belsario library with an IAppAdapter.
	 * 
	 * @param application
	 * @param appKey
	 * @param appAdapter
	 */
	public void init(Application application, String appKey,
			IAppAdapter appAdapter) {
		init(application, appKey, appAdapter, true, false);
	}

	/**
	 * Use this API to initialize the Belsario library with an IAppAdapter and
	 * set auto-connect mode
	 * 
	 * @param application
	 * @param appKey
	 * @param appAdapter
	 * @param autoConnect
	 */
	public void init(Application application, String appKey,
			IAppAdapter appAdapter, boolean autoConnect) {
		init(application, appKey, appAdapter, autoConnect, false);
	}

	/**
	 * Use this API to initialize the Belsario library with an IAppAdapter,
	 * set auto-connect mode and enable mobile remote
	 * 
	 * @param application
	 * @param appKey
	 * @param appAdapter
	 * @param autoConnect
	 * @param enableRemote
	 */
	public void init(Application application, String appKey,
			IAppAdapter appAdapter, boolean autoConnect, boolean enableRemote) {

		// Logging is turned off by default only when no logging method was called before init.
		if (!initialized) {

			// Disable logging by default
			disableLogging();

		}

		this.appAdapter = appAdapter;

		// Start the session manager
        SessionManager.getInstance().init(application, appKey, autoConnect, enableRemote);
    }

    /**
     * Use this API to remove the current Ad adapter (if set) from the library
     */
    public void removeAdAdapter() {

        if (adAdapter != null) {
            removeAdapter(adAdapter);
            adAdapter = null;
        }

        Logger.v(TAG, "After removeAdAdapter");
        logAdapterChain();
    }

	/**
	 * Only VZBAdapter nodes are searched, so the tail is never removed. An adapter that is not in
	 * the chain leaves it unchanged. The removed adapter's base is set to null, so it forwards
	 * nothing afterwards.
	 */
	public void removeAdapter(VZBAdapter adapter) {

        VZBBaseAdapter current = adapterChainHead;
        VZBAdapter prev = null;

        while (current instanceof VZBAdapter) {

            Logger.v(TAG, " current = " + (current != null ? current.getClass()
                    .getSimpleName() : "NULL"));

            logAdapterChain();

            VZBAdapter currentAdapter = (VZBAdapter) current;

            if (currentAdapter == adapter) {
                if (prev != null) {
                    prev.setBase(currentAdapter.getBase());
                    currentAdapter.setBase(null);
                } else {
                    adapterChainHead = currentAdapter.getBase();
                    currentAdapter.setBase(null);
                }
                break;
            } else {
                Logger.v(TAG, " current adapter's base = "
                        + (currentAdapter != null
                        && currentAdapter.getBase() != null ? currentAdapter
                        .getBase().getClass().getSimpleName() : "NULL"));
                prev = currentAdapter;
                current = currentAdapter.getBase();
            }
        }
    }

    public void removeVideoAdapter() {
        clearVideoAdapter(true);
    }

    /**
     * Use this API to set an Ad adapter
     *
     * If there is an existing Ad adapter, it will be replaced by
     * the new adapter.
     *
     * @param adapter
     */
    public void setAdAdapter(VZBAdapter adapter) {

        // Clear out existing Ad if any
        removeAdAdapter();

        // The ad adapter sits directly above the video adapter, or above the tail when there is
        // none. Example: Remote -> Video -> Base becomes Remote -> Ad -> Video -> Base.
        VZBBaseAdapter base = (videoAdapter == null) ? baseAdapter : videoAdapter;

        // Put the ad adapter in front of the video adapter (or the base
        // adapter when there is no video adapter)
        adAdapter = adapter;
        adAdapter.setBase(base);
        // The adapter that wrapped base is relinked to the ad adapter. null means base was the
        // head, so the ad adapter becomes the head.
        VZBAdapter wrapper = findAdapterWrapping(base);
        if (wrapper != null) {
            wrapper.setBase(adAdapter);
        } else {
            adapterChainHead = adAdapter;
        }

        Logger.v(TAG, "After setAdAdapter");
        logAdapterChain();
    }

    public void setVideoAdapter(Activity activity, VideoInfo video, VZBAdapter adapter) {
        Logger.d(TAG, "starting setVideoAdapter with video: " + video);

        // FIRST let's clear out the old adapters
        clearVideoAdapter(false);

        // Fill in BASE
        videoAdapter = adapter;
        // The video adapter always sits directly on the tail. An ad adapter that wrapped the
        // removed video adapter now wraps the tail, so it ends up above the new video adapter
        // again.
        videoAdapter.setBase(baseAdapter);

        VZBAdapter wrapper = findAdapterWrapping(baseAdapter);
        if (wrapper != null) {
            wrapper.setBase(videoAdapter);
        } else {
            adapterChainHead = videoAdapter;
        }

        Logger.v(TAG, "After setVideoAdapter");
        logAdapterChain();

        // Set activity
        this.activity = activity;
        if (physicalRemoteAdapter != null) {
            physicalRemoteAdapter.setActivity(this.activity);
        } else {
            Logger.w(TAG, "Trying to set activity on a null physicalRemoteAdapter!");
        }

        Logger.v(TAG, "Invoking setSelectedVideo() video = " + video);
        
        // Hand the selected video to the session manager
        SessionManager.getInstance().setSelectedVideo(video);

    }

}
