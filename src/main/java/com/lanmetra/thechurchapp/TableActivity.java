/*
 * Shows one table screen: it fetches the structure XML named by the intent's data URL and lists
 * its rows. onCreate maps the handler type to a plain or grouped style and loads the matching
 * layouts, then asks the Lanmetra singleton to fetch the URL with this activity as the callback.
 * StructureLoaded parses the XML into the shared table field, adds any banner or featured header,
 * and installs a TableRowAdapter. Row and featured-image taps hand the chosen NavigationHandler to
 * NavigationHandler.loadHandler. A load or parse failure goes through StructureLoadError to the
 * error view, and onResume retries only from that state.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmetra.thechurchapp.api.StructureDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.BetterImageView;

import java.util.HashMap;

public class TableActivity extends StatefulListActivity implements StructureDelegate {
	private static final String TAG = "TableActivity";
	/**
	 * Passed to TableRowAdapter.setStyle, which compares against TABLE_STYLE_GROUPED to decide
	 * whether to draw group overlays and shadows.
	 */
	public static final int TABLE_STYLE_PLAIN = 0, TABLE_STYLE_GROUPED = 1;
	
	private Table table;
	private int style;
	private int layout, rowLayout, backgroundResource;
	private View header;

	// Image-caching toggle
	private static final boolean CACHE_IMAGES = true;
	/**
	 * Applied to both featured images in the featured header.
	 */
	private static final double CORNER_RADIUS = 8.0;

	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
		// Header and featured variants only pick the style here; their header views are built
		// later in configureContentForDisplay, once the table data exists.
		switch (getHandlerType()){
			case PlainTable:
				style = TABLE_STYLE_PLAIN;
				break;
			case HeaderPlainTable:
				style = TABLE_STYLE_PLAIN;
				break;
			case GroupedTable:
				style = TABLE_STYLE_GROUPED;
				break;
			case HeaderGroupedTable:
				style = TABLE_STYLE_GROUPED;
				break;
			case FeaturedGroupedTable:
				style = TABLE_STYLE_GROUPED;
				break;
			default:
				style = TABLE_STYLE_PLAIN;
		}
		// The style picks the screen layout, the per-row layout passed to the adapter, and the
		// window background colour together, so they always match.
		if (style == TABLE_STYLE_GROUPED){
			layout = R.layout.table_grouped;
			rowLayout = R.layout.table_row_grouped;
			backgroundResource = R.color.grouped_background;
		} else {
			layout = R.layout.table_plain;
			rowLayout = R.layout.table_row_plain;
			backgroundResource = R.color.plain_background;
		}
		setContentView(layout);
		
		getWindow().setBackgroundDrawableResource(backgroundResource);

        // Pull the table's URL
		if (getIntent().getData() == null) throw new RuntimeException("TableActivity received no data.");
		// Kept only as a local; onResume reads the intent again when it needs to reload.
		String url = getIntent().getData().toString();
		Log.i(TAG, url);
    	
        // Returns immediately; the result arrives later through StructureLoaded or
        // StructureLoadError.
        loadData(url);
    }

	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only after an error. This relies on the intent data that onCreate already
		// required to be non-null.
		if (getViewState() == STATE_ERROR) {
			// Pull the table's URL
			String url = getIntent().getData().toString();
			Log.i(TAG, url);
	    	
	        loadData(url);
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Common items are left out when this screen sits inside subtabs, presumably so the parent
		// can supply them.
		super.onCreateOptionsMenu(menu);
		// initialize Common Menu Items
		if (!isChildOfSubtabs()) {
			ApplicationStructure.populateMenu(menu);
		}
		return true;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Always reports the item as handled after ApplicationStructure has acted on it.
		super.onMenuItemSelected(featureId, item);
		ApplicationStructure.menuItemSelected(item, this);
	    return true;
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The header occupies ListView position 0, so with a header, a click at position 3 maps to
		// tableRows index 2.
		int rowPos = hasHeader() ? (position - 1) : position;	// Account for the one row the header takes up in the ListView!
		TableRow row = table.tableRows.get(rowPos);
		NavigationHandler.loadHandler(TAG, row.getActiveHandler(), row.getName(), this);
	}
	
	
	@Override
    protected void configureContentForDisplay() {
    	switch (getHandlerType()){
    		case HeaderPlainTable:
    		case HeaderGroupedTable:
    			header = ViewUtil.inflate(R.layout.table_header, null, this);
    			ImageView bannerView = (ImageView)header.findViewById(R.id.table_banner);
    			getImageLoader().load(bannerView, table.bannerImage.getImageSource(), CACHE_IMAGES);
    			
    			// The header is added as non-selectable, so it is not treated as a table row.
    			getListView().addHeaderView(header, null, false);
    			
    			break;
    		case FeaturedGroupedTable:
    			header = ViewUtil.inflate(R.layout.table_header_featured, null, this);
    			
    			BetterImageView featured1 = (BetterImageView)header.findViewById(R.id.table_featured1);
    			BetterImageView featured2 = (BetterImageView)header.findViewById(R.id.table_featured2);
    			featured1.setCornerRadius(CORNER_RADIUS);
    			featured2.setCornerRadius(CORNER_RADIUS);
    			getImageLoader().load(featured1, table.firstFeaturedImage.getImageSource(), CACHE_IMAGES);
    			getImageLoader().load(featured2, table.secondFeaturedImage.getImageSource(), CACHE_IMAGES);

    			// The listeners read table when tapped, so they use whichever Table is current at
    			// that moment.
    			featured1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NavigationHandler.loadHandler(TAG, table.firstFeaturedHandler, TableActivity.this);
					}
				});
    			featured2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NavigationHandler.loadHandler(TAG, table.secondFeaturedHandler, TableActivity.this);
					}
				});
    			
    			getListView().addHeaderView(header, null, false);
    			break;
    	}
    }

	
	/**
	 * Passes this activity as the StructureDelegate that receives the result.
	 */
	private void loadData(String url){
		Lanmetra.getInstance().loadStructure(url, this);
	}
	
	private boolean hasHeader(){
		return header != null;
	}

	
	/**
	 * Any parse exception is routed to StructureLoadError and the method returns early, so table
	 * keeps its earlier value and no adapter is set.
	 */
	public void StructureLoaded(String xmlString) {
		TableParser parser = new TableParser();
		try {
			table = parser.parse(xmlString);
		} catch (Exception ex){
			StructureLoadError(ex);
			return;
		}
		
        setTitle(table.headerTitle);
        
		// The content view is shown first, then the header is added, then the adapter is attached,
		// keeping the header ahead of the rows.
		showContent();
		
		// configure display
    	configureContentForDisplay();
    	
		// Nothing is put into this map, so the adapter shows no section titles.
		HashMap<Integer, String> sectionsMap = new HashMap<Integer, String>();

		// Rows keep their feed order; the table title is not added as a section title
		if (table.tableTitle != null && table.tableTitle.length() > 0){
		}

		TableRowAdapter adapter = new TableRowAdapter(this, rowLayout, table.tableRows);
		adapter.setStyle(style);
		adapter.setSectionsMap(sectionsMap);
		setListAdapter(adapter);
	}
	
	
	public void StructureLoadError(Exception ex) {
		Log.e(TAG, "Structure Load Error: " + ex.toString());
		showError("There is a problem with this content.  Try accessing it again later.");
	}
	
	
	@Override
	public void onLowMemory(){
		// Frees cached images only; queued loads are cleared in onDestroy.
		getImageLoader().clearCache();
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
		getImageLoader().clearQueue();
		// Only a real finish, not a configuration-change destroy, tells the application it might
		// close.
		if (isFinishing()) TheChurchApp.applicationMightClose();
	}
		
}
