/*
 * Holds what a table feed parses into: titles, rows, two featured handlers with their images, and
 * a banner; the image sets are final and start empty for the parser to fill.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.util.ImageResourceSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed table feed: its header, the featured items and the rows.
 */
public class Table {
	public String headerTitle;
	public String tableTitle;
	public List<TableRow> tableRows = new ArrayList<TableRow>();
	public NavigationHandler firstFeaturedHandler, secondFeaturedHandler;
	public final ImageResourceSet bannerImage = new ImageResourceSet();
	public final ImageResourceSet firstFeaturedImage = new ImageResourceSet();
	public final ImageResourceSet secondFeaturedImage = new ImageResourceSet();
}
