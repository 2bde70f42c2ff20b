/*
 * Finds the list each time the content view is set and forwards its item clicks to
 * onListItemClick, which subclasses override.
 */
package com.lanmetra.thechurchapp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A StatefulActivity whose layout holds a ListView with the id android.R.id.list.
 */
public class StatefulListActivity extends StatefulActivity {
	private ListView listView;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setContentView triggers onContentChanged, so the list exists only after it; calling
		// setListAdapter before then would fail on a null list.
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(listView, view, position, id);
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
