/*
 * Shows every provider decoded from MvpdData's serialized strings, sorted by display name, in a
 * list split into sections by each name's first character. Typing in the search box filters the
 * rows by case-insensitive name prefix through the adapter's filter. The adapter, its `objects`
 * field and ArrayAdapter's backing list are one list object. The filter keeps its own copy of that
 * list and refills the shared list from it after each search. Picking a row logs "MvpdSignIn",
 * passes the provider to TveAuthenticationManager's login step and finishes the screen.
 */
package com.valdano.android.adobe.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.utils.MvpdData;
import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;
import com.valdano.android.adobe.ui.utils.TvePickerSearchListSectionAdapter;
import com.valdano.android.adobe.ui.utils.TvePickerSearchSectionizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** This is the Provider Search activity. */
public class TvePickerSearchActivity extends TvePickerBaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

	private static final String TAG = TvePickerSearchActivity.class.getSimpleName();

	/** all providers, sorted by display name */
	private ArrayList<Provider> mvpdList = new ArrayList<Provider>();

	/** the list adapters **/
	private MvpdFilteredListArrayAdapter adapter;
	/**
	 * Only handed to the section adapter below; nothing else in this class reads these images.
	 */
	private ImageView providersSearchlistStartImage;
	private ImageView providersSearchlistEndImage;

	@Override
	/** {@inheritDoc} */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cvp_provider_search);

		setUpHeader(STEP_ONE);

		// Handle the providers list and search box.
		ListView lv = (ListView) findViewById(R.id.providersSearchlist);
		EditText inputSearch = (EditText) findViewById(R.id.providerSearch);
		providersSearchlistStartImage = (ImageView) findViewById(R.id.providersSearchlistStartImage);
		providersSearchlistEndImage = (ImageView) findViewById(R.id.providersSearchlistEndImage);

		lv.setOnItemClickListener(this);

		//Setup Search Filters.
		inputSearch.addTextChangedListener(this);

		Button viewTopTvProvidersButton = (Button) findViewById(R.id.viewTopTvProviders);
		viewTopTvProvidersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Sets selected provider to null or else login will think current provider is set and throw an error
				TveAuthenticationManager.getAuth().setSelectedProvider(null);

				// Unlike onItemClick, this handler does not call finish() itself.
				TveAuthenticationManager.showStepPrimaryList();
			}
		});

		Button dontSeeMyTvProviderButton = (Button) findViewById(R.id.dontSeeMyTvProvider);
		dontSeeMyTvProviderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Sets selected provider to null or else login will think current provider is set and throw an error
				TveAuthenticationManager.getAuth().setSelectedProvider(null);

				TveAuthenticationManager.showStepProviderNotFound();
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);


		// May be null; the loop below then iterates an empty list.
		ArrayList<String> serializedData = MvpdData.getSerializedData();

		// Entries that fail to parse are logged and left out of the list. Without provider data,
		// as after a process restart, the list stays empty.
		for (String item : serializedData == null ? Collections.<String>emptyList() : serializedData) {
			try {
				mvpdList.add(Provider.deserialize(item));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

		//Sort the List by mvpd
		Collections.sort(mvpdList, new Comparator<Provider>() {
			@Override
			public int compare(Provider o1, Provider o2) {
				// Case is ignored when ordering, so "alpha" sorts before "Beta" even though 'B'
				// comes before 'a' in plain string order; display names must be non-null.
				return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
			}
		});

		// The adapter receives mvpdList itself, so later filtering clears and refills this same
		// list.
		adapter = new MvpdFilteredListArrayAdapter(this, R.layout.cvp_provider_row_phone, mvpdList);

		TvePickerSearchSectionizer alphabetSectionizer = new TvePickerSearchSectionizer() {
			@Override
			public String getSectionTitleForItem(Provider mvpd) {
				// Keeps the character's case, so "alpha" and "Alpha" get different titles ("a" and
				// "A") while the case-insensitive sort keeps them next to each other; each display
				// name must be non-empty.
				return mvpd.getDisplayName().substring(0, 1);
			}
		};

		TvePickerSearchListSectionAdapter sectionAdapter = new TvePickerSearchListSectionAdapter(this, adapter, R.layout.cvp_section_header, R.id.title, alphabetSectionizer,
				providersSearchlistStartImage, providersSearchlistEndImage);
		lv.setAdapter(sectionAdapter);

		Map<String,String> analyticsEvent= new HashMap<String,String>();
		// Sent with an empty map every time onCreate runs, including when the activity is
		// recreated.
		TvePickerAnalyticsHelper.getInstance().putEvent("MvpdListView", analyticsEvent);
	}

	@Override
	/** {@inheritDoc} */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is resolved by the section adapter set on the list, and the item is cast to
		// Provider.
		Provider mvpd = (Provider) parent.getItemAtPosition(position);

		Map<String,String> analyticsEvent= new HashMap<String,String>();
		analyticsEvent.put("mvpd", mvpd.getMVPD());
		analyticsEvent.put("savedProvider", "false");
		TvePickerAnalyticsHelper.getInstance().putEvent("MvpdSignIn", analyticsEvent);

		TveAuthenticationManager.showStepLogin(mvpd);
		finish();
	}

	public void afterTextChanged(Editable s) {		
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
	}

	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		// Every keystroke starts a filter request; Android's Filter runs performFiltering off the
		// UI thread and publishResults on it.
		adapter.getFilter().filter(cs);
	}

	/**
	 * Custom filter adapter
	 */
	public class MvpdFilteredListArrayAdapter extends ArrayAdapter<Provider> {

		/**
		 * Same list object as ArrayAdapter's backing list, so getItem stays in step with the rows
		 * that publishResults clear() and add().
		 */
		private ArrayList<Provider> objects;
		private int resourceId;
		private Filter filter;

		/**
		 * Instantiates a new MvpdFilteredListArrayAdapter.
		 * @param context
		 * 			the context
		 * @param textViewResourceId
		 * 			the text view resource identifier
		 * @param objectsFull
		 * 			the objects full
		 */
		public MvpdFilteredListArrayAdapter(Context context, int textViewResourceId,
				ArrayList<Provider> objectsFull) {
			super(context, textViewResourceId, objectsFull);
			this.resourceId = textViewResourceId;
			this.objects = objectsFull;
		}

		@Override
		/** {@inheritDoc} */
		public Filter getFilter() {
			// Built on the first keystroke, when `objects` still holds the full sorted list, so
			// the filter's copy holds every provider.
			if (filter == null)
				filter = new AppFilter<Provider>(objects);
			return filter;
		}
		
		@Override
		/** {@inheritDoc} */
		public Provider getItem(int position) {
			return objects.get(position);
		}

		@Override
		/** {@inheritDoc} */
		public View getView(int position, View convertView, ViewGroup parent) {
			Provider mvpdItem = getItem(position);
			View rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceId, null);

				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.label = (TextView) rowView.findViewById(R.id.providerName);
				rowView.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) rowView.getTag();
			holder.label.setText(mvpdItem.getDisplayName());

			return rowView;
		}

		private class ViewHolder {
			public TextView label;
		}

		private class AppFilter<T> extends Filter {

			private ArrayList<T> sourceObjects;

			public AppFilter(List<T> objects) {
				// A separate copy is required because publishResults clears the adapter's list;
				// sharing it would wipe out the full list that later searches start from.
				sourceObjects = new ArrayList<T>();
				synchronized (this) {
					sourceObjects.addAll(objects);
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence chars) {
				// Lowercasing does not change the result, because the comparison below uses
				// equalsIgnoreCase. Example: for "al", "Alpha TV" matches because "Al" equals "al"
				// ignoring case, while "A" is skipped because it is only 1 character long, which
				// is shorter than the 2 typed.
				String filterSeq = chars.toString().toLowerCase(Locale.US);
				FilterResults result = new FilterResults();
				int textlength = filterSeq.length();

				if (filterSeq != null && filterSeq.length() > 0) {
					ArrayList<T> filter = new ArrayList<T>();
					for (T object : sourceObjects) {

						String objString = ((Provider) object).getDisplayName();

						// Names shorter than the typed text are skipped, which keeps substring(0,
						// textlength) within bounds.
						if (textlength <= objString.length()) {
							if (filterSeq.equalsIgnoreCase(objString.substring(0, textlength))) {
								filter.add(object);
								Log.v(TAG, "adding " + object.toString());
							}
						}
					}
					result.count = filter.size();
					result.values = filter;
				} else {
					synchronized (this) {
						// An empty search returns the full copy itself rather than a new list;
						// publishResults only reads it.
						result.values = sourceObjects;
						result.count = sourceObjects.size();
					}
				}
				return result;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Either a fresh list of matches or the filter's full copy; neither is the list
				// that is cleared next.
				ArrayList<T> filtered = (ArrayList<T>) results.values;
				MvpdFilteredListArrayAdapter.this.notifyDataSetChanged();
				// Empties the shared list before adding back the filtered providers one at a time,
				// in their sorted order.
				MvpdFilteredListArrayAdapter.this.clear();

				int l = filtered.size();
				for (int i = 0; i < l; i++) {

					MvpdFilteredListArrayAdapter.this.add((Provider) filtered.get(i));
				}
				// Tells observers that the list was rebuilt after all items were added back.
				MvpdFilteredListArrayAdapter.this.notifyDataSetInvalidated();
			}

		}
	}
}
