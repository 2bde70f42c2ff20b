/*
 * Turns a table structure XML document into a Table object using android.sax element listeners.
 * The tags are lowercased first and then handed to an Android SAX parse, whose callbacks fill the
 * holder objects. Header children set the titles, the banner and two featured entries, each with
 * an image and a navigation handler. Each row element fills one reusable TableRow and two reusable
 * NavigationHandlers. Its end listener copies them into a list and resets them for the next row.
 * The list is attached to the Table when the table element closes, and that Table is returned.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;
import com.lanmetra.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableParser {

    private static final String TAG = "TableParser";

    /**
     * Images in this namespace give the extra-high-DPI URL, while the same element name without it
     * gives the medium-DPI URL.
     */
    static final String DOUBLE_NAMESPACE = "http://feeds.example/platform/feeds/schemas/double/";

    private static final String DATA = "data";
    private static final String HEADER = "header";
    private static final String TABLE = "table";
    private static final String TABLE_TITLE = "tabletitle";
    private static final String ROW = "row";
    private static final String BANNER = "banner";
    private static final String IMAGE = "image";
    private static final String TITLE = "title";
    private static final String NAME = "name";
    /**
     * The android-suffixed tags carry values that TableRow prefers over the plain name, handler
     * and link.
     */
    private static final String NAME_PRIORITY = "nameandroid";
    private static final String ALTERNATIVE = "alternative";
    private static final String LINK = "link";
    private static final String LINK_PRIORITY = "linkandroid";
    private static final String HANDLER = "handler";
    private static final String HANDLER_PRIORITY = "handlerandroid";
    private static final String SHORT_URL = "short_url";
    private static final String FIRST_FEATURED = "firstfeatured";
    private static final String SECOND_FEATURED = "secondfeatured";
    private static final String ICON = "icon";
    private static final String POSITION = "position";
    private static final String DATE = "date";

    public String getIdentity() {
        return TAG;
    }

    /**
     * Each call builds its own holders and listeners, so one parser instance can parse several
     * documents in turn.
     */
    public Table parse(String xmlString) {

        // replace uppercase tags
        xmlString = XmlUtil.getXmlWithLowercaseTags(xmlString);
        Log.d(TAG, "XML With Lowercase Tags: " + xmlString);

        // Initialize the holder objects
        final Table tableData = new Table();
        // These holders are created once and captured by the listeners below, and the row end
        // listener snapshots and resets them. Their values therefore belong only to the row that
        // is currently open.
        final TableRow currentRow = new TableRow();
        final NavigationHandler currentHandler = new NavigationHandler();
        final NavigationHandler priorityHandler = new NavigationHandler();
        final List<TableRow> tableRows = new ArrayList<TableRow>();

        /*
         * From each element, I should be able to transform a bunch of XML into
         * the native object.
         * Each element has an END text listener (for values) and an end element
         * listener (for building composite objects).
         */

        RootElement root = new RootElement(DATA);
        // The header is optional, but the table must be present; android.sax fails the parse when
        // a required child is missing, and the failure surfaces as the RuntimeException below.
        Element header = root.getChild(HEADER);
        Element table = root.requireChild(TABLE);
        Element row = table.getChild(ROW);

        // header

        header.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.headerTitle = body;
            }
        });
        header.getChild(TABLE_TITLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.tableTitle = body;
            }
        });
        header.getChild(BANNER).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Text that yields no URL still reaches the setter, since optionalUrl is used
                // instead of a required variant.
                tableData.bannerImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        header.getChild(BANNER).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.bannerImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });

        // featured
        header.getChild(FIRST_FEATURED).getChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The handler and link children may come in either order: whichever arrives first
                // creates the NavigationHandler, and the other updates it.
                if (tableData.firstFeaturedHandler == null) tableData.firstFeaturedHandler = new NavigationHandler(body);
                else tableData.firstFeaturedHandler.resolveType(body);
            }
        });
        header.getChild(FIRST_FEATURED).getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A link that comes before the handler creates an empty handler here, and
                // resolveType fills in its type later.
                if (tableData.firstFeaturedHandler == null) tableData.firstFeaturedHandler = new NavigationHandler();
                tableData.firstFeaturedHandler.setFeedUri(body);
            }
        });
        header.getChild(FIRST_FEATURED).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.firstFeaturedImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        header.getChild(FIRST_FEATURED).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.firstFeaturedImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        header.getChild(SECOND_FEATURED).getChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Mirrors the first-featured handling, so the two featured entries are built
                // independently.
                if (tableData.secondFeaturedHandler == null) tableData.secondFeaturedHandler = new NavigationHandler(body);
                else tableData.secondFeaturedHandler.resolveType(body);
            }
        });
        header.getChild(SECOND_FEATURED).getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (tableData.secondFeaturedHandler == null) tableData.secondFeaturedHandler = new NavigationHandler();
                tableData.secondFeaturedHandler.setFeedUri(body);
            }
        });
        header.getChild(SECOND_FEATURED).getChild(IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.secondFeaturedImage.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });
        header.getChild(SECOND_FEATURED).getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                tableData.secondFeaturedImage.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, body));
            }
        });

        // rows

        row.requireChild(NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Name is the one row child declared required, so a row without it fails the whole
                // parse.
                String name = ParseUtil.requiredString(TAG, body);
                currentRow.setName(name);
            }
        });
        row.getChild(NAME_PRIORITY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentRow.setPriorityName(ParseUtil.optionalString(TAG, body));
            }
        });
        row.getChild(ALTERNATIVE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentRow.setAlternative(ParseUtil.optionalString(TAG, body));
            }
        });
        row.getChild(POSITION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Stored as raw text; TableRow converts it to an int only when comparing rows.
                currentRow.setPosition(body);
            }
        });
        row.getChild(DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                Date date = ParseUtil.optionalDate(TAG, body);
                currentRow.setDate(date);
            }
        });
        row.getChild(ICON).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                URL icon = ParseUtil.optionalUrl(TAG, body);
                currentRow.setThumbnailUrl(icon);
            }
        });
        row.getChild(HANDLER).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // resolveType is applied to the shared holder, and the row end listener decides
                // later whether it became defined.
                currentHandler.resolveType(body);
            }
        });
        row.getChild(HANDLER_PRIORITY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                priorityHandler.resolveType(body);
            }
        });
        row.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A single link feeds both handlers, so a priority handler with only a type can
                // still point to the row's feed.
                currentHandler.setFeedUri(body);
                priorityHandler.setFeedUri(body);
            }
        });
        row.getChild(LINK_PRIORITY).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentHandler.setPriorityFeedUri(body);
                priorityHandler.setPriorityFeedUri(body);
            }
        });
        row.getChild(SHORT_URL).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Only the standard handler gets the short URL.
                currentHandler.setShortUrl(body);
            }
        });
        row.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Handlers are copied before reuse because the holders are shared across rows.
                // Rows with an undefined handler keep null here, since currentRow.reuse() cleared
                // the field after the previous row.
                if (currentHandler.isDefined()) currentRow.handler = currentHandler.copy();
                if (priorityHandler.isDefined()) currentRow.priorityHandler = priorityHandler.copy();
                // A copy is added because currentRow is reset on the next line and reused for the
                // following row.
                tableRows.add(currentRow.copy());
                currentHandler.reuse();
                priorityHandler.reuse();
                currentRow.reuse();
            }
        });
        // Until the table element closes, tableRows stays whatever a new Table starts with; after
        // it closes, it holds every row in document order.
        table.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                tableData.tableRows = tableRows;
            }
        });

        // Any SAX or listener failure is wrapped unchecked; TableActivity catches it and shows its
        // error view.
        try {
            // dispatch element parsing
            Xml.parse(xmlString, root.getContentHandler());
            Log.i(TAG, "Parsed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return tableData;
    }
}
