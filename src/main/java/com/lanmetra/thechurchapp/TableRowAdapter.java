/*
 * Binds TableRow items to list row views for a table screen, in plain or grouped style. getView
 * recycles or inflates a row view and passes it to setupReusableView, which sets every child's
 * visibility and content from one row. In grouped style it also picks a top, middle, bottom or
 * single-row overlay and edge shadows from the row's index. The style and an optional
 * index-to-title section map are set by the caller after construction.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class TableRowAdapter extends ArrayAdapter<TableRow> {

	private List<TableRow> items;
	private Context context;
	/**
	 * Keys are adapter positions, which count rows only and not any list header; null means no
	 * section titles are shown.
	 */
	private Map<Integer, String> sectionTitles;
	private int style;
	private int rowLayout;
	
	
	public TableRowAdapter(Context context, int rowLayout, List<TableRow> items) {
        super(context, rowLayout, items);
        this.rowLayout = rowLayout;
        this.context = context;
        this.items = items;
    }
	
	
    /**
     * Recycled views keep whatever the previous row set, so each branch below sets visibility both
     * ways.
     */
    private void setupReusableView(int position, View convertView, TableRow data) {
    	RelativeLayout container = (RelativeLayout)convertView.findViewById(R.id.row_container);
    	TextView sectTitle = (TextView)convertView.findViewById(R.id.section_title);
    	TextView name = (TextView)convertView.findViewById(R.id.row_name);
    	TextView alternative = (TextView)convertView.findViewById(R.id.row_alt);
    	TextView positionView = (TextView)convertView.findViewById(R.id.row_position);
    	TextView month = (TextView)convertView.findViewById(R.id.row_month);
    	TextView day = (TextView)convertView.findViewById(R.id.row_dayOfMonth);
    	ImageView thumbnail = (ImageView)convertView.findViewById(R.id.row_thumbnail);
    	ImageView thumbnailBorder = (ImageView)convertView.findViewById(R.id.row_thumbnail_border);
    	View indicator = convertView.findViewById(R.id.row_indicator);
    	ImageView topShadow = (ImageView)convertView.findViewById(R.id.row_padding_top);
    	ImageView bottomShadow = (ImageView)convertView.findViewById(R.id.row_padding_bottom);
    	ImageView overlay = (ImageView)convertView.findViewById(R.id.row_overlay);
    	
    	// customize group overlay
    	if (isGroupedStyle()){
	    	// A single row uses the full overlay; otherwise index 0 gets the top piece, the last
	    	// index the bottom piece, and the rest the middle piece.
	    	if (isOnlyRow()) overlay.setImageResource(R.drawable.overlay_row);
	    	else if (isFirstRow(position)) overlay.setImageResource(R.drawable.overlay_row_top);
	    	else if (isLastRow(position)) overlay.setImageResource(R.drawable.overlay_row_bottom);
	    	else overlay.setImageResource(R.drawable.overlay_row_middle);
    	}
    	ViewUtil.showConditionally(topShadow, isGroupedStyle() && isFirstRow(position));
    	ViewUtil.showConditionally(bottomShadow, isGroupedStyle() && isLastRow(position));
    	
    	final Integer rowPos = position;
    	ViewUtil.showConditionally(sectTitle, sectionTitles != null && sectionTitles.containsKey(rowPos));
    	// A section title takes the place of the top shadow even on the first grouped row.
    	if (sectionTitles != null && sectionTitles.containsKey(rowPos)){
    		topShadow.setVisibility(View.GONE);
	    	sectTitle.setText(sectionTitles.get(rowPos));
    	}
    	
    	name.setText(data.getName());
    	// only the first of position, thumbnail and date is shown in the indicator
    	boolean showIndicator = false;
    	
    	// Show the alternative
    	if (!LangUtil.isEmpty(data.getAlternative())){
    		alternative.setVisibility(View.VISIBLE);
    		alternative.setText(data.getAlternative());
    		name.setPadding(0, 0, 0, 0);
    	} else {
    		alternative.setVisibility(View.GONE);
    		// Without a subtitle, the name gets 12sp of top padding and 10sp of bottom padding to
    		// fill the row height.
    		name.setPadding(0, ViewUtil.pixelsFromSP(12.0), 0, ViewUtil.pixelsFromSP(10.0));
    	}

    	// Show the position
    	if (!LangUtil.isEmpty(data.getPosition())) {
    		positionView.setText(data.getPosition());
    		positionView.setVisibility(View.VISIBLE);
    		showIndicator = true;
    	} else {
    		positionView.setVisibility(View.GONE);
    	}
    	
    	// check thumbnail
    	if (data.getThumbnailUrl() != null && !showIndicator) {
    		thumbnail.setVisibility(View.VISIBLE);
    		thumbnailBorder.setVisibility(View.VISIBLE);
    		thumbnail.setImageResource(R.drawable.detail_loader);
    		// The loading drawable is set first so a recycled view does not keep showing the
    		// previous row's image.
    		getImageLoader().load(thumbnail, data.getThumbnailUrl().toString(), true);
    		showIndicator = true;
    	} else {
    		thumbnail.setVisibility(View.GONE);
    		thumbnailBorder.setVisibility(View.GONE);
    	}
    	
    	// dates
		if (data.getDate() != null && !showIndicator){
			month.setVisibility(View.VISIBLE);
			day.setVisibility(View.VISIBLE);
        	// "MMM" gives the short month name in the default locale, shown in upper case.
        	final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM");
        	month.setText(dateFormat.format(data.getDate()).toUpperCase());
        	// Shows the day of the month from the row's Date.
        	day.setText(String.valueOf(data.getDate().getDate()));
			showIndicator = true;
		} else {
        	month.setVisibility(View.GONE);
        	day.setVisibility(View.GONE);
		}
		
		// show indicator?
		if (!showIndicator){
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
    }
	
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null){
            // Inflated with no parent, so the list attaches it itself.
            convertView = ViewUtil.inflate(rowLayout, null, getContext());
        }

        try {
	        TableRow data = items.get(position);
	        // A null entry is drawn as an empty TableRow so that setupReusableView always receives
	        // an object.
	        if (data == null) data = new TableRow();
	        setupReusableView(position, convertView, data);
        } catch (Resources.NotFoundException nfex){
        	Log.e("TableRowAdapter", nfex.toString());
        }

        return convertView;
    }
	
	
	public boolean isFirstRow(int row){
		return row == 0;
	}
	
	
	public boolean isLastRow(int row){
		// With an empty list, no index matches, so no row counts as last.
		return row == items.size()-1;
	}
	
	
	public boolean isOnlyRow(){
		return items.size() == 1;
	}

	
	public boolean isGroupedStyle(){
		return style == TableActivity.TABLE_STYLE_GROUPED;
	}
	
	
	private ImageLoader getImageLoader(){
		// Assumes the application context is a TheChurchApp, which owns the shared image loader.
		TheChurchApp app = (TheChurchApp)context.getApplicationContext();
		return app.getImageLoader();
	}
	
	
	public void setSectionsMap(Map<Integer, String> sectionMap){
		sectionTitles = sectionMap;
	}
	

	public void setStyle(int style){
		this.style = style;
	}
}
