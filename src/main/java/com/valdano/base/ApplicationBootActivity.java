package com.valdano.base;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.mparticle.DeepLinkError;
import com.mparticle.DeepLinkListener;
import com.mparticle.DeepLinkResult;
import com.mparticle.MParticle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.RemoteActivity;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.milevex.youiengine.CYIActivity;

/**
 * Splash activity. It copies engine assets off the UI thread, then starts the Belsario SDK that fits
 * the device, routes any deep link, and launches the activity returned by getActivity(). It
 * implements InitListener so a Belsario deep link queued before the adapter is ready is handled once
 * it is.
 */
public class ApplicationBootActivity extends Activity implements BelsarioRemoteAdapter.InitListener
{
	private final static String LOG_TAG = "ApplicationBootActivity";
	private Intent belsarioIntent = null;
	/**
	 * Loads the native libraries before nativeDeepLinkReceived can be called. A load failure is
	 * only logged and boot goes on, so a later native call would throw UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
			System.loadLibrary("AVEAndroid");
			System.loadLibrary("TNT");
		}
		catch (UnsatisfiedLinkError ule)
		{
			Log.e(LOG_TAG, "WARNING: Could not load native library: " + ule.getMessage());
		}
	}

	/**
	 * Subclasses override this to choose the activity started after boot.
	 */
	protected Class<? extends ApplicationActivity> getActivity()
	{
		return ApplicationActivity.class;
	};

	/**
	 * Returns true for any intent with an action and a data URI, whether it goes to Belsario or to
	 * native code. A plain launcher start returns false. A Belsario-scheme intent is only stored on
	 * the adapter here and is processed later.
	 */
	protected boolean CheckDeepLink(Intent intent)
	{
		boolean bDeepLinkFound = false;

		if (intent == null || intent.getAction() == null || intent.getDataString() == null)
		{
			Log.d(LOG_TAG, "Launch without deeplinking.");
		}
		else
		{
			Log.d(LOG_TAG, "Attempting deeplinking...");
			String deeplinkUrl = intent.getDataString();
			if ("YOUR_BELSARIO_APP_ID".equals(intent.getData().getScheme()))
			{
				Log.d(LOG_TAG, "Belsario deeplink found...");
				BelsarioRemoteAdapter.GetInstance().SetDeepLinkIntent(intent);
			}
			else
			{
				Log.d(LOG_TAG, "Deeplink url: " + deeplinkUrl);
				nativeDeepLinkReceived(deeplinkUrl);
			}
			bDeepLinkFound = true;
		}
		return bDeepLinkFound;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BelsarioRemoteAdapter.GetInstance().SetInitListener(this);

		// Portrait orientation for phones & small tablets, landscape for large tablets.
		final Resources resources = getResources();
		// Counts LARGE and XLARGE as tablets, because the masked size constants ascend.
		final boolean tabletLayout = ((resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		runOnUiThread(new Runnable()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				setRequestedOrientation(tabletLayout ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
						ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		});

		// getIdentifier returns 0 for a missing resource, so the splash layout is optional.
		int resID = getResources().getIdentifier("layout/splash", "", getPackageName());
		if (resID != 0)
		{
			setContentView(resID);
			int logoId = resources.getIdentifier("logo", "id", getPackageName());
			ImageView logo = findViewById(logoId);
			if (logo != null)
			{
				String backgroundImageName = "drawable/" + (tabletLayout ? "brand_logo" : "brand_logo_portrait");
				int backgroundImageId = resources.getIdentifier(backgroundImageName, "", getPackageName());
				logo.setImageResource(backgroundImageId);
			}
		}

		// bootCompleted is reached only after this copy finishes, through message 0 on
		// copyAssetHandler.
		new CopyAssetTask().execute();
	}


	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d(LOG_TAG, "onNewIntent : " + intent.toString());
		// Stores the newer intent so bootCompleted's getIntent() uses it when it arrives before
		// the asset copy ends.
		setIntent(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		/* Grab instance of mParticle */
		MParticle mParticle = MParticle.getInstance();
		if (mParticle != null)
		{
			mParticle.checkForDeepLink(new DeepLinkListener()
			{
				@Override
				public void onResult(DeepLinkResult deepLinkResult)
				{
					try
					{
						JSONObject linkInfo = deepLinkResult.getParameters();
						if (linkInfo != null && linkInfo.has("$deeplink_path"))
						{
							String deeplink_path = linkInfo.getString("$deeplink_path");
							if (!deeplink_path.contains("watchtnt"))
								deeplink_path = "watchtnt://" + deeplink_path;

							nativeDeepLinkReceived(deeplink_path);
						}
					}
					catch (JSONException e)
					{
						android.util.Log.d(LOG_TAG, "JSON parsing error: ");
						e.printStackTrace();
					}
				}

				@Override
				public void onError(DeepLinkError error)
				{
					Log.d(LOG_TAG, error.toString());
				}
			});
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Runs on the UI thread after the asset copy. The SDK starts first, then CheckDeepLink queues
	 * any Belsario link. The link is handled now if the adapter is already initialized, otherwise
	 * onInitialized handles it.
	 */
	protected void bootCompleted()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
				if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
				{
					Log.d("TurnerBaseApp", "[TurnerBaseApp:ONCREATE] InitializeScreenSDK");
					InitializeScreenSDK();
				}
				else
				{
					Log.d("TurnerBaseApp", "[TurnerBaseApp:ONCREATE] InitializeRemoteSDK");
					// Start the Remote SDK and initialize it.
					BelsarioUtils.InitializeRemoteSDK();
				}

				boolean bDeepLinkFound = ApplicationBootActivity.this.CheckDeepLink(getIntent());
				BelsarioRemoteAdapter adapter = BelsarioRemoteAdapter.GetInstance();
				if (adapter.IsDeepLinkQueued() && adapter.IsInitialized())
				{
					onBelsarioDeepLink(adapter.GetDeepLinkIntent());
				}

				Intent applicationActivityIntent = new Intent(ApplicationBootActivity.this, getActivity());
				Intent bootIntent = getIntent();
				if (!bDeepLinkFound)
				{
					// A launch with no deep link and no LAUNCHER category is treated as started by
					// a Belsario cast, and the flag tells the next activity.
					if (bootIntent.getCategories() == null || !bootIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER))
					{
						Log.d(LOG_TAG, "Belsario cast initiated launch");
						applicationActivityIntent.putExtra("IsBootBelsarioInitiated", true);
					}
				}

				// belsarioIntent is set only by the screen adapter's start(). When start() has
				// already launched ApplicationActivity, a second launch is skipped.
				if(belsarioIntent == null)
				{
					startActivity(applicationActivityIntent);
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v(LOG_TAG, "onDestroy Completed!");
	}

	private native void nativeDeepLinkReceived(String url);

	/**
	 * Built with the no-argument constructor on the activity's thread, so bootCompleted is entered
	 * on the main looper. Only what == 0 does anything.
	 */
	Handler copyAssetHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Asset copy completed
				case 0:
					bootCompleted();
					break;

				default:
					break;
			}
		}
	};

	private class CopyAssetTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Boolean doInBackground(Void... param)
		{
			// Stays "0" when the package lookup fails; this value is what copyAssets receives.
			String versionName = "0";
			try
			{
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(LOG_TAG, "You.i Engine package not found");
			}
			Log.i(LOG_TAG, "package=" + getPackageName() + " version=" + versionName + " filesDir=" + getFilesDir().toString()
					+ " getExternalStorageDirectory=" + Environment.getExternalStorageDirectory().toString());
			CYIActivity
					.copyAssets(getFilesDir().toString(), Environment.getExternalStorageDirectory().toString(), getAssets(),
							versionName);

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			// The result is ignored, and doInBackground always returns true, so boot always
			// proceeds.
			copyAssetHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Belsario callback after adapter initialization; handles a deep link queued before init
	 * finished.
	 */
	@Override
	public void onInitialized()
	{
		BelsarioRemoteAdapter adapter = BelsarioRemoteAdapter.GetInstance();
		// See if there's a pending deeplink
		if (adapter.IsDeepLinkQueued())
		{
			// Process the queued deeplink
			this.onBelsarioDeepLink(adapter.GetDeepLinkIntent());
		}
	}

	@Override
	public void onReadyForDeepLink()
	{
		Log.d(LOG_TAG, "onReadyForDeepLink");
		BelsarioRemoteAdapter adapter = BelsarioRemoteAdapter.GetInstance();
		if (adapter.IsDeepLinkQueued())
		{
			// The queue is cleared after starting, so the same intent is not launched twice.
			startBelsarioIntent(adapter.GetDeepLinkIntent());
			adapter.SetDeepLinkIntent(null);
		}
	}

	private void startBelsarioIntent(Intent intent)
	{
		// Supply the class that implements RemoteActivity
		intent.setClass(ApplicationBootActivity.this, RemoteActivity.class);
		Log.d(LOG_TAG, "startBelsarioIntent: " + intent.toString());
		startActivity(intent);

	}

	/**
	 * The leading "/" of the data URI's path is stripped, e.g. "/abc" gives "abc". A URI with no
	 * path asks for no video info.
	 */
	private void onBelsarioDeepLink(Intent intent)
	{
		/* deciding when to start the deeplink */
		String path = intent.getData().getPath();
		if (path != null && !path.isEmpty())
			BelsarioRemoteAdapter.GetInstance().GetInfoBeforeDeepLink(path.substring(1));
	}

	/**
	 * Called only in TV UI mode. start() falls back to this activity when Belsario supplies no
	 * current activity.
	 */
	private void InitializeScreenSDK()
	{
		Log.d("TurnerBaseApp", "[BEGIN] Belsario Integration : Init");
		IAppAdapter belsarioScreenAppAdapter = new IAppAdapter()
		{
			@Override
			public void start(Activity currentActivity, VideoInfo video, int progressInMs)
			{
				Activity appActivity = currentActivity;
				if (currentActivity == null)
				{
					appActivity = ApplicationBootActivity.this;
				}
				JSONObject customStreamInfo = video.getCustomStreamInfo();
				String GUID = video.getGUID();
				String mediaToken = "";
				boolean isPreview = true;
				String lander = "";

				// Missing keys leave the defaults: preview true, empty token and lander. A failure
				// on one key also skips the keys after it.
				try
				{
					isPreview = customStreamInfo.getBoolean("isPreview");
					mediaToken = customStreamInfo.getString("adobeToken");
					lander = customStreamInfo.getString("lander");
				}
				catch (JSONException e)
				{
					Log.d("TurnerBaseApp", "Could not part adobeToken from JSONObject customStreamInfo in tv.belsario.screen.api.messages.VideoInfo.");
				}

				Intent i = new Intent(appActivity, ApplicationActivity.class).putExtra("guid", GUID)
						.putExtra("mediaToken", mediaToken).putExtra("progressInMs", progressInMs)
						.putExtra("isPreview", isPreview).putExtra("lander", lander);
				belsarioIntent = i;
				appActivity.startActivity(i);
			}
		};

		Belsario.getInstance().init(TurnerBaseApp.AppObj, "YOUR_BELSARIO_APP_ID", belsarioScreenAppAdapter, true);
		Log.d("TurnerBaseApp", "[END] Belsario Integration : Init");

	}
}
