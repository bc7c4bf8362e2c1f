/*
 * Wraps an ArrayAdapter of providers and inserts header rows. buildRows maps each list position to
 * either a header title or an adapter position, and every BaseAdapter method answers from that
 * map. An observer on the wrapped adapter rebuilds the map on every change, so filtering the
 * adapter redraws the sectioned list. The first list that draws a row gets this adapter as its
 * scroll listener, which drives the start and end indicator images.
 */
package com.valdano.android.adobe.ui.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdano.android.adobe.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the rows of a provider adapter under section headers, one before each run of providers with
 * the same section title, and follows the adapter as it is filtered. Item rows give their Provider;
 * headers are not clickable. The start and end images show while rows lie above or below the visible
 * part of the list.
 */
public class TvePickerSearchListSectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final ArrayAdapter<Provider> adapter;
    private final LayoutInflater inflater;
    private final int headerLayoutId;
    private final int headerTitleId;
    private final TvePickerSearchSectionizer sectionizer;
    private final ImageView startImage;
    private final ImageView endImage;
    /** One entry a row: the section title of a header, or the position in the adapter of an item. */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * The list last hooked as scroll listener; getView compares against it so the hook is set once
     * per list.
     */
    private AbsListView listView;

    public TvePickerSearchListSectionAdapter(Context context, ArrayAdapter<Provider> adapter, int headerLayoutId,
            int headerTitleId, TvePickerSearchSectionizer sectionizer, ImageView startImage, ImageView endImage) {
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        this.headerLayoutId = headerLayoutId;
        this.headerTitleId = headerTitleId;
        this.sectionizer = sectionizer;
        this.startImage = startImage;
        this.endImage = endImage;
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Example: if the sectionizer gives the titles "a", "a" and "b" for three providers, rows
     * becomes ["A", 0, 1, "B", 2]. Titles compare case-insensitively, so "a" followed by "A" share
     * one header. The first item always gets a header, since no title equals null. An empty
     * adapter gives no rows.
     */
    private void buildRows() {
        rows.clear();
        String section = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            String title = sectionizer.getSectionTitleForItem(adapter.getItem(i));
            if (!title.equalsIgnoreCase(section)) {
                section = title;
                rows.add(title.toUpperCase(Locale.US));
            }
            rows.add(i);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Object row = rows.get(position);
        // Item rows give the Provider and header rows their upper-cased title. With the example
        // rows, getItem(3) is "B" and getItem(4) is the adapter's third provider.
        return row instanceof Integer ? adapter.getItem((Integer) row) : row;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep separate recycle pools, so convertView always has the same type as
        // the row being drawn.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Integer ? TYPE_ITEM : TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Setting the scroll listener here replaces any other listener the list had; it is done
        // only when the parent list changes.
        if (parent != listView && parent instanceof AbsListView) {
            listView = (AbsListView) parent;
            listView.setOnScrollListener(this);
        }
        Object row = rows.get(position);
        if (row instanceof Integer) {
            return adapter.getView((Integer) row, convertView, parent);
        }
        // Reusing convertView works because only header rows share this view type.
        View header = convertView != null ? convertView : inflater.inflate(headerLayoutId, parent, false);
        ((TextView) header.findViewById(headerTitleId)).setText((String) row);
        return header;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 2, visible 5, total 10 shows both images; first 0, visible 5, total 5
        // hides both.
        startImage.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.INVISIBLE);
        endImage.setVisibility(firstVisibleItem + visibleItemCount < totalItemCount ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
