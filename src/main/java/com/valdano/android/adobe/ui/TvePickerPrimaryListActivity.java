package com.valdano.android.adobe.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdano.android.adobe.Image;
import com.valdano.android.adobe.LocationServices;
import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.utils.MvpdData;
import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;
import com.valdano.android.adobe.ui.utils.TvePickerUtils;
import com.valdano.android.adobe.ui.utils.TvePickerWebImageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provider primary list screen.
 */
public class TvePickerPrimaryListActivity extends TvePickerBaseActivity implements AdapterView.OnItemClickListener,
		LocationServices.OnFetchLocationComplete {

	private static final String TAG = TvePickerPrimaryListActivity.class.getSimpleName();

	/**
	 * Country code used when no location was fetched. It is also used for a second pass when the
	 * fetched country lists no primary provider.
	 */
	private static String mDefaultLocation = "US";

	/** list of all primary mvpds */
	private ArrayList<Provider> mvpdList = new ArrayList<Provider>();
	private ArrayList<String> serializedData;

	/** the image width */
	private static int imageWidth;
	/** the image height */
	private static int imageHeight;
	/**
	 * Set when the screen density is above 240 dpi. It selects the high-resolution picker image
	 * and the larger phone placeholder size.
	 */
	private boolean useRetinaImage = false;

	/** current geolocation */
	private String geoLocation;
	/** geolocation saved used to display the provider you have */
	private String useLocation;

	/**
	 * ViewHolder approach to keep grid cell views from having to be recreated over and
	 * over again. This approach allows for less object creation during the scrolling of
	 * the main content.
	 */
	private static class ViewHolder {
		public ImageView image;
		/**
		 * Position this holder was last bound to. Image callbacks compare it against their own
		 * position so that a result for a recycled cell is dropped.
		 */
		public int position;
	}

	private Activity mActivity;

	@Override
	@SuppressLint("NewApi")
	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that the location callback can post its work onto the UI thread.
		mActivity = this;

		//if all is new. set up location listener and get location
		if (savedInstanceState == null) {
			// The listener is set before the fetch thread starts, so the completion has a listener
			// to reach. On a fresh start the provider grid is built only in onFetchComplete.
			LocationServices.setOnFetchLocationCompleteListener(this);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					LocationServices.fetchLocation();
				}
			});
			t.start();
		} else {
			//restore variables and display ui
			useLocation = savedInstanceState.getString("useLocation", null);
			// On restore the location is not fetched again; the last known value is reused.
			geoLocation = LocationServices.getCurrentLocation();
			displayProvidersView();
		}
	}

	@Override
	/** {@inheritDoc} */
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static listener so that a later fetch cannot call back into this destroyed
		// screen.
		LocationServices.setOnFetchLocationCompleteListener(null);
	}

	@Override
	/** {@inheritDoc} */
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		//save our memory needs
		savedInstanceState.putString("useLocation", useLocation);
	}

	private void displayProvidersView() {
		setContentView(R.layout.cvp_provider_list);

		setUpHeader(STEP_ONE);

		serializedData = MvpdData.getSerializedData();
		// Without provider data there is nothing to show, so the screen closes.
		if (serializedData == null) {
			Toast.makeText(this, "Unable to load provider list at this time.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mvpdList.clear();
			Iterator<String> iterator = serializedData.iterator();
			while (iterator.hasNext()) {
				String item = iterator.next();
				Provider provider;
				try {
					// An entry that fails to parse is logged and skipped, and the remaining
					// entries still load.
					provider = Provider.deserialize(item);
					if (provider.isPrimary()) {
						String[] countries = provider.getCountryCodes();
						//we do this here because even if the location services is null
						//we still show a listing of providers.
						//at this point, we know there was an error trying to obtain the
						//current location. so lets show them what we have, for that we need
						//to know of we have a stored location, if we don't show our default iLocation
						if (geoLocation == null) {
							useLocation = mDefaultLocation;
						} else {
							useLocation = geoLocation;
						}

						// A provider is added once for each of its country codes that equals the
						// chosen location, ignoring case.
						for (int i = 0; i < countries.length; i++) {
							String country = countries[i];
							if (country.equalsIgnoreCase(useLocation)) {
								mvpdList.add(provider);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}

			// The second pass runs only when nothing matched. When the location was unknown, the
			// first pass already used the default, so this pass adds nothing.
			if (mvpdList.size() == 0) {
				Log.d(TAG, "My geo location " + geoLocation
						+ " does not have any providers to display");

				//If we get to this point it means we failed to find the current providers
				//that the user has, lets use the default mDefaultLocation for that.
				iterator = serializedData.iterator();
				while (iterator.hasNext()) {
					String item = iterator.next();
					Provider provider;
					try {
						provider = Provider.deserialize(item);
						if (provider.isPrimary()) {
							String[] countries = provider.getCountryCodes();
							for (int i = 0; i < countries.length; i++) {
								String country = countries[i];
								if (country.equalsIgnoreCase(mDefaultLocation)) {
									mvpdList.add(provider);
								}
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}

			}

			//Sort the List by Primary Order
			Collections.sort(mvpdList, new Comparator<Provider>() {
				@Override
				public int compare(Provider o1, Provider o2) {
					// Ascending primary order: a provider with order 1 comes before one with order
					// 3.
					return (o1.getPrimaryOrder() - o2.getPrimaryOrder());
				}
			});

			MvpdListArrayAdapter mvpdListArrayAdapter = new MvpdListArrayAdapter(this,
					R.layout.cvp_provider_row_phone_with_image, mvpdList);

			GridView gridview = (GridView) findViewById(R.id.providersPrimarylist);
			gridview.setAdapter(mvpdListArrayAdapter);
			gridview.setOnItemClickListener(this);

			Button btnMoreProviders = (Button) findViewById(R.id.btnMoreProviders);
			btnMoreProviders.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MvpdData mvpdData = new MvpdData();
					mvpdData.setSerializedData(serializedData);

					//make sure login does not throw an error
					TveAuthenticationManager.getAuth().setSelectedProvider(null);

					Intent intent = new Intent(TvePickerPrimaryListActivity.this,
							TvePickerSearchActivity.class);
					// Request code 4 is not checked on return. Any result from the search screen
					// is handled by its result code alone.
					startActivityForResult(intent, 4);
				}
			});

			// The button is hidden when every serialized entry is already on the grid. For
			// example, 12 entries with 12 shown hides it.
			if (serializedData.size() == mvpdList.size()) {
				btnMoreProviders.setVisibility(View.GONE);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int densityDpi = getResources().getDisplayMetrics().densityDpi;
			if (densityDpi > DisplayMetrics.DENSITY_HIGH) {
				useRetinaImage = true;
			}
			// The sizes are static, so they are set only once per process and afterwards follow
			// the last loaded image. The 560x146 phone size is exactly twice 280x73.
			if (imageWidth == 0) {
				if (TvePickerUtils.isTabletDevice(this)) {
					imageWidth = 183;
					imageHeight = 90;
				} else {
					if (useRetinaImage) {
						imageWidth = 560;
						imageHeight = 146;
					} else {
						imageWidth = 280;
						imageHeight = 73;
					}
				}
			}

			mvpdListArrayAdapter.notifyDataSetChanged();
		}
	}

	@Override
	/** {@inheritDoc} */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// A chosen provider arrives under "mvpd" and is passed back unchanged to this screen's
			// caller.
			Provider mvpd = (Provider) data.getSerializableExtra("mvpd");
			Intent intent = new Intent();
			intent.putExtra("mvpd", mvpd);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if (resultCode == 3) {
			// Result code 3 keeps this screen open and only records another picker view.
			firePickerView();
		}
	}

	@Override
	/** {@inheritDoc} */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Provider mvpd = (Provider) parent.getItemAtPosition(position);

		Map<String,String> analyticsEvent= new HashMap<String,String>();
		analyticsEvent.put("mvpd", mvpd.getMVPD());
		analyticsEvent.put("savedProvider", "false");
		TvePickerAnalyticsHelper.getInstance().putEvent("MvpdSignIn", analyticsEvent);

		// Records the sign-in first, then hands over to the login step and closes the picker.
		TveAuthenticationManager.showStepLogin(mvpd);
		finish();
	}

	/** the adapter for the list grid */
	private class MvpdListArrayAdapter extends ArrayAdapter<Provider> {

		private int resourceId;

		/**
		 * Instantiates a new MvpdListArrayAdapter.
		 * @param context
		 * 			the context
		 * @param textViewResourceId
		 * 			the text view resource identifier
		 * @param objects
		 * 			the objects
		 */
		public MvpdListArrayAdapter(Context context, int textViewResourceId, List<Provider> objects) {
			super(context, textViewResourceId, objects);

			resourceId = textViewResourceId;
		}

		@Override
		/** {@inheritDoc} */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LayoutInflater inflater;
			View rowView = convertView;
			// reuse views
			if (rowView == null) {
				inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceId, null);

				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) rowView.findViewById(R.id.pickerImage);
				rowView.setTag(viewHolder);

				//grow the cell to at least 2/7 of the grid height
				final View newRowView = rowView;
				// Grows the cell to 2/7 of the grid height; for example, a 700 px grid gives 200
				// px cells. The listener is removed only after it has grown a cell, so a cell that
				// is already taller keeps checking on every pre-draw.
				rowView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@SuppressWarnings({ "unused", "deprecation" })
					@Override
					public boolean onPreDraw() {
						int colheight = parent.getHeight();
						int sizeOfEmptyCell = colheight * 2 / 7;

						if (sizeOfEmptyCell > newRowView.getHeight()) {
							AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
									AbsListView.LayoutParams.MATCH_PARENT, sizeOfEmptyCell);

							newRowView.setLayoutParams(layoutParams);
							newRowView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						// Returning true lets the frame draw in either case.
						return true;
					}
				});
			}

			//hold an attribute on view tag about it's position
			Provider mvpdItem = getItem(position);
			ViewHolder holder = (ViewHolder) rowView.getTag();
			final int viewPosition = position;
			holder.position = position;

			//ensure the image is blank while we are changing it.
			//this ensures reuse does not show the same image twice
			holder.image.setImageBitmap(null);
			holder.image.setContentDescription(mvpdItem.getDisplayName());

			String iconUrl = null;
			// Prefers the high-resolution image when one exists, otherwise falls back to the
			// standard image, which every provider must have.
			if (useRetinaImage) {
				Image pickerImage = mvpdItem.getPickerImage(true);
				if (pickerImage != null) {
					iconUrl = pickerImage.getUrl();
				}
			}

			if (iconUrl == null) {
				iconUrl = mvpdItem.getPickerImage(false).getUrl();
			}

			if (imageWidth > 0 && imageHeight > 0) {
				// A blank bitmap of the last known size holds the cell's shape until the real
				// image arrives.
				holder.image.setImageBitmap(Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_4444));
			}

			final ViewHolder hold = holder;
			TvePickerWebImageProvider.getInstance().drawableFromUrl(iconUrl, mvpdItem.getDisplayName(), new TvePickerWebImageProvider.ImageLoadedListener() {
				@Override
				public void imageLoaded(final Bitmap imageBitmap) {
					// The loader may call back off the main thread, so all view changes are posted
					// to it.
					new Handler(getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (imageBitmap != null) {

								// Later placeholders take the size of the most recently loaded
								// image.
								imageWidth = imageBitmap.getWidth();
								imageHeight = imageBitmap.getHeight();
								
								if (viewPosition != hold.position) {
									//View holder was re-used.  Do nothing.
								} else {
									hold.image.setImageBitmap(imageBitmap);
									// The old background is cleared before the border is applied.
									hold.image.setBackgroundDrawable(null);
									hold.image.setBackgroundResource(R.drawable.cvp_border);
								}
							}
						}
					});
				}
			});

			return rowView;
		}

	}

	private void firePickerView() {
		Map<String,String> analyticsEvent= new HashMap<String,String>();
		String geoReport;
		// Analytics report "N/A" when no location is known.
		if (geoLocation == null) {
			geoReport = "N/A";
		} else {
			geoReport = geoLocation;
		}

		analyticsEvent.put("country", geoReport);
		TvePickerAnalyticsHelper.getInstance().putEvent("PickerView", analyticsEvent);
	}

	@Override
	public void onFetchComplete() {
		// The completion may come from the fetch thread. The grid is built on the UI thread, and
		// only then is the picker view recorded.
		new Thread() {
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						//populate the location identifier with the current location
						geoLocation = LocationServices.getCurrentLocation();
						displayProvidersView();
						firePickerView();
					}
				});
			}
		}.start();
	}
}
