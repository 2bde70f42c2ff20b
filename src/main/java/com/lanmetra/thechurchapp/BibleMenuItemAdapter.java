/*
 * Rows are recycled: getView inflates a row only when the list offers no view to reuse, and the
 * subclass then fills that view, old or new, for the current item.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanmetra.util.ViewUtil;

import java.util.List;

/**
 * Base of the Bible menu lists: each row is inflated from the given layout and filled by the
 * subclass; the row of the current Bible is marked.
 */
public abstract class BibleMenuItemAdapter<T> extends ArrayAdapter<T> {
	protected Context context;
	protected Bible bible;
	private final int rowViewResourceId;

	public BibleMenuItemAdapter(Context context, int rowViewResourceId, List<T> listItems, Bible bible) {
		super(context, rowViewResourceId, listItems);
		this.context = context;
		this.bible = bible;
		this.rowViewResourceId = rowViewResourceId;
	}

	/**
	 * Called for every row shown, fresh or recycled, so it must overwrite all state left from a
	 * previous item, including the indicator.
	 */
	protected abstract void setupReusableView(int position, View reusableView, T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ViewUtil.inflate(rowViewResourceId, null, context);
		}
		setupReusableView(position, convertView, getItem(position));
		return convertView;
	}

	/**
	 * Shows the indicator only on the row whose key is the current one.
	 */
	protected void setRowIndicator(ImageView indicator, String rowKey, String currentKey) {
		// INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned; rowKey
		// must not be null, since equals is called on it.
		indicator.setVisibility(rowKey.equals(currentKey) ? View.VISIBLE : View.INVISIBLE);
	}
}
