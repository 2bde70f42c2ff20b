/*
 * Holds one parsed table row: display text, an optional position, date and thumbnail, plus a
 * standard and a priority navigation handler. TableParser fills a single instance per row,
 * snapshots it with copy() and clears it with reuse(). Rows can be ordered by numeric position
 * through compareTo or by date through TIMESTAMP_ORDER.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import com.lanmetra.util.LangUtil;

import java.net.URL;
import java.util.Comparator;
import java.util.Date;

public class TableRow implements Comparable<TableRow>{

	private String name = "";
	public String getName() { return name; }
	public void setName(String n) { name = n; }
	
	private String priorityName;
	public String getPriorityName() { return priorityName; }
	public void setPriorityName(String n) { priorityName = n; }
	
	private String alternative;
	public String getAlternative() { return alternative; }
	public void setAlternative(String alt) { alternative = alt; }

	public NavigationHandler handler, priorityHandler;
	/**
	 * The priority handler wins whenever it is set; otherwise the standard handler, which may
	 * itself be null, is returned.
	 */
	public NavigationHandler getActiveHandler() { return priorityHandler == null ? handler : priorityHandler; }
	
	private String position = "";
	public String getPosition() { return position; }
	public void setPosition(String pos) { position = pos; }
	
	private int intPosition() { return LangUtil.parseInt(position); }
	
	private Date date;
	public Date getDate() { return date; }
	public void setDate(Date d) { date = d; }
	
	private URL thumbnailUrl;
	public URL getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(URL thumb) { thumbnailUrl = thumb; }
	
	/**
	 * A shallow copy: the handler, date and URL objects are shared with the source, so the parser
	 * gives each row fresh handler copies before calling this.
	 */
	public TableRow copy(){
		final TableRow copy = new TableRow();
		copy.name = name;
		copy.priorityName = priorityName;
		copy.alternative = alternative;
		copy.handler = handler;
		copy.priorityHandler = priorityHandler;
		copy.position = position;
		copy.date = date;
		copy.thumbnailUrl = thumbnailUrl;
		return copy;
	}
	
	/**
	 * Position goes back to the empty string rather than null, so the position checks in the
	 * adapter and compareTo always receive a string.
	 */
	public void reuse(){
		name					= null;
		priorityName			= null;
		alternative				= null;
		handler					= null;
		priorityHandler			= null;
		position				= "";
		date					= null;
		thumbnailUrl			= null;
	}

	
	/**
	 * Higher positions come first; rows without a position (0) come after the others. When tr is
	 * null, the result is 1.
	 */
	public int compareTo(TableRow tr){
		if (tr == null) return 1;
		// Example: positions 5 and 2 give -1, so 5 sorts first; positions 0 and 3 give 1 - 0 = 1,
		// so the unpositioned row goes last; two zeros give 0.
		if (intPosition() == 0 || tr.intPosition() == 0) return (intPosition() == 0? 1 : 0) - (tr.intPosition() == 0? 1 : 0);
		return intPosition() > tr.intPosition()? -1 : (intPosition() == tr.intPosition()? 0 : 1);
	}
	
	@Override
	public String toString(){
		return getName();
	}
	
	
	/**
	 * Orders rows oldest first by date.
	 */
	static final Comparator<TableRow> TIMESTAMP_ORDER =
		new Comparator<TableRow>() {
			@Override
			public int compare(TableRow tr1, TableRow tr2){
				// report null objects in the unsorted list; they sort first
				if (tr1 == null || tr2 == null){
					Log.e("TableRow", "Timestamp Comparator found null TableRow");
					return tr1 == tr2? 0 : (tr1 == null? -1 : 1);
				}
				// A missing date counts as time 0, so undated rows sort together with the epoch,
				// ahead of any later date.
				long time1 = tr1.getDate() == null? 0 : tr1.getDate().getTime();
				long time2 = tr2.getDate() == null? 0 : tr2.getDate().getTime();
				return time1 < time2? -1 : (time1 == time2? 0 : 1);
			}
	};
}
