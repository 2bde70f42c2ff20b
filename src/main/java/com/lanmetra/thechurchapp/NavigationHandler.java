package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.ParseUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a Navigation Util class. It resolves types based on name, and resolves activities based
 * on type.
 *
 */
public class NavigationHandler {
    private Class activity; // The activity used to traverse this handler.
    protected HandlerType type = HandlerType.Undefined; // The NavigationHandler type.
    protected Uri feedUri; // The feed URL to be passed to the activity.
    /**
     * When non-null, this takes precedence over feedUri everywhere getFeedUri() is used.
     */
    protected Uri priorityFeedUri; // The priority feed URL that is passed to the activity first.
    protected URL shortUrl;
    protected boolean subtabHandler; // Whether or not this handler exists within a subtab structure.

    private Context context;
    private String modifier; // A modifier for the handler type, if applicable
    private String handler; // ie. "grouped" for "grouped header", modifier is "header"

    // Alternate title passed to the activity.
    private String altTitle;

    /**
     * Never null. It is emptied by reuse() and replaced with a new map on copy().
     */
    private HashMap<String, String> extras = new HashMap<String, String>();

    /**
     * Default constructor.
     */
    public NavigationHandler() {
    }

    /**
     * This is the constructor that does the standard resolution of the NavigationHandler.
     *
     * @param handlerString The string representation of the type of activity that is to follow
     *                      this one.
     */
    public NavigationHandler(String handlerString) {
        this();
        resolveType(handlerString);
    }

    /**
     * This is the constructor that does the standard resolution of the NavigationHandler with the
     * given data URL as the feed to be passed as the Intent data.
     *
     * @param theHandlerString The string representation of the type of activity that is to
     *                         follow this one.
     * @param theFeedUrl         The URL of the feed to be passed as the Intent data.
     */
    public NavigationHandler(String theHandlerString, String theFeedUrl) {
        this();
        // The feed is set before resolveType so that its PDF check sees this URI.
        feedUri = Uri.parse(theFeedUrl);
        resolveType(theHandlerString);
    }

    /**
     * This is the constructor that does the standard resolution of the NavigationHandler with the
     * given data URL as the feed to be passed as the Intent data.
     *
     * @param theHandlerString The string representation of the type of activity that is to
     *                         follow this one.
     * @param theFeedUri       The URI of the feed to be passed as the Intent data.
     */
    public NavigationHandler(String theHandlerString, Uri theFeedUri) {
        this();
        feedUri = theFeedUri;
        resolveType(theHandlerString);
    }

    /**
     * This is the constructor that does the standard resolution of the NavigationHandler with the
     * given data URL as the feed to be passed as the Intent data.
     *
     * @param theHandlerString The string representation of the type of activity that is to
     *                         follow this one.
     * @param theFeedUrl         The URL of the feed to be passed as the Intent data.
     */
    public NavigationHandler(String theHandlerString, URL theFeedUrl) {
        this();
        // Like the String constructor, the feed must be in place before resolveType runs its PDF
        // check.
        feedUri = Uri.parse(theFeedUrl.toExternalForm());
        resolveType(theHandlerString);
    }

    public NavigationHandler copy() {
        NavigationHandler handler = new NavigationHandler();
        handler.activity = this.activity;
        handler.context = this.context;
        handler.type = this.type;
        handler.feedUri = this.feedUri;
        handler.priorityFeedUri = this.priorityFeedUri;
        handler.shortUrl = this.shortUrl;
        handler.subtabHandler = this.subtabHandler;
        handler.modifier = this.modifier;
        handler.handler = this.handler;
        handler.altTitle = this.altTitle;
        // The extras map is copied, so later setExtra or reuse calls on either handler do not
        // affect the other. The Uri and URL fields are shared, but both classes are immutable.
        handler.extras = new HashMap<String, String>(this.extras);
        return handler;
    }

    /**
     * This is a convenience method to clear the contents of this NavigationHandler so that it can
     * be reused. It can be used to avoid having to create new handlers to save memory.
     */
    public void reuse() {
        this.activity = null;
        this.context = null;
        this.type = HandlerType.Undefined;
        this.feedUri = null;
        this.priorityFeedUri = null;
        this.shortUrl = null;
        this.subtabHandler = false;
        this.modifier = null;
        this.handler = null;
        this.altTitle = null;
        // Clears the map in place. Copies made earlier keep their own map, because copy()
        // allocates a new one.
        this.extras.clear();
    }

    /**
     * Gets the Intent to traverse this handler.
     */
    public Intent getIntent(Context context)
            throws HandlerException {
        return getIntent(context, null);
    }

    /**
     * Gets the Intent to traverse this handler.
     */
    public Intent getIntent(Context context, String title) throws HandlerException {
        Intent intent;

        if (type == HandlerType.Undefined) {
            throw new HandlerException("Handler type is undefined");
        }
        // This checks feedUri itself, not getFeedUri(), so a handler holding only a priority feed
        // URI is rejected even though the priority URI would be the one sent.
        if (feedUri == null) {
            throw new HandlerException("Handler has no data uri to give Intent");
        }
        // Email, Call and Undefined resolve from strings but are not supported here, so they
        // always end in a HandlerException.
        if (!supports(type)) {
            throw new HandlerException("Handler is not supported");
        }

        // ExternalBrowser and PlayVideo have no case in resolveActivity, so they must be built
        // here as implicit ACTION_VIEW intents. They carry only the data URI, and no handler,
        // title or custom extras.
        if (type == HandlerType.ExternalBrowser) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(getFeedUri());
        } else if (type == HandlerType.PlayVideo) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getFeedUri(), "video/*");
        } else {
            resolveActivity();

            if (activity == null) {
                throw new HandlerException("Handler's activity is not resolved");
            }

            intent = new Intent(context, activity);

            if (activity == PDFActivity.class) {
                // setFlags replaces any flags already set. With NO_HISTORY the PDF screen is not
                // kept on the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }


            intent.putExtra("handler", type.name());
            intent.putExtra("modifier", modifier);
            intent.putExtra("subtab", subtabHandler);
            intent.putExtra("title", title);
            intent.putExtra("altTitle", altTitle);

            if (type == HandlerType.PlayAudio) {
                intent.putExtra("autoPlay", true);
            }

            // Custom extras go in after the standard keys, so an extra named "title", "handler" or
            // "modifier" replaces the standard value.
            putExtrasInIntent(intent);

            intent.setData(getFeedUri());
        }

        return intent;
    }

    /**
     * Puts the extras into the given Intent.
     */
    private void putExtrasInIntent(Intent intent) {
        Iterator<Map.Entry<String, String>> iterator = extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = iterator.next();
            intent.putExtra(pairs.getKey(), pairs.getValue());
        }
    }

    /**
     * Gets the given activity for the given type.
     *
     * @return boolean value indicating if an activity was successfully resolved.
     */
    public final boolean resolveActivity() {
        // Resolve the activity based on type.
        switch (type) {
            case StreamVideo:
                activity = VideoActivity.class;
                break;
            case PlayAudio:
                activity = NowPlayingActivity.class;
                break;
            case PlainTable:
                activity = TableActivity.class;
                break;
            case HeaderPlainTable:
                activity = TableActivity.class;
                break;
            case GroupedTable:
                activity = TableActivity.class;
                break;
            case HeaderGroupedTable:
                activity = TableActivity.class;
                break;
            case FeaturedGroupedTable:
                activity = TableActivity.class;
                break;
            case MoreInfo:
                activity = MoreActivity.class;
                break;
            case MediaDetail:
                activity = DetailActivity.class;
                break;
            case EventDetail:
                activity = EventActivity.class;
                break;
            case InternalBrowser:
                activity = BrowserActivity.class;
                break;
            case SubTabs:
                activity = StructureFileSubtabsActivity.class;
                break;
            case RSSList:
                activity = RssListActivity.class;
                break;
            case PDF:
                activity = PDFActivity.class;
                break;
            case Bible:
                activity = BibleActivity.class;
                break;
            case BibleBooks:
                activity = BibleBookActivity.class;
                break;
            case BibleTranslations:
                activity = BibleTranslationActivity.class;
                break;
            case AppDetail:
                activity = AppDetailActivity.class;
                break;
            case Locations:
                activity = LocationsActivity.class;
                break;
            case Authentication:
                activity = AuthenticationActivity.class;
                break;
        }

        // Types with no case here (ExternalBrowser, PlayVideo, Email, Call, Undefined) leave the
        // activity field unchanged.
        return activity != null;
    }

    /**
     * Resolves the NavigationHandler type. This is called internally on construction.
     *
     * @param theHandler String The NavigationHandler type.
     * @return boolean value indicating if the NavigationHandler type was successfully
     * resolved.
     */
    public final boolean resolveType(String theHandler) {
        // This logs the raw argument before the null check, so null is logged as "null".
        Log.d("Lanmetra","resolveType: " + theHandler);

        if (theHandler == null) {
            return false;
        }

        String trimmed = theHandler.trim();
        // The handler and modifier are replaced from the split only when a space separates two
        // parts. Otherwise the handler stays as the whole trimmed string.
        handler = trimmed;
        String[] modifiers = getHandlerModifier(handler);
        if (modifiers.length > 1) {
            handler = modifiers[0];
            modifier = modifiers[1];
        }

        // Detect tables types that have modifiers.
        boolean plainHeader = (trimmed.contains("plain") && trimmed.contains("header"));
        boolean groupedHeader = (trimmed.contains("grouped") && trimmed.contains("header"));
        boolean groupedFeatured = (trimmed.contains("grouped") && trimmed.contains("featured"));
        boolean bibleBooks = (trimmed.contains("bible") && trimmed.contains("books"));
        boolean bibleTranslations = (trimmed.contains("bible") && trimmed.contains("translations"));

        // Order matters here: the combined checks for "plain header", "grouped header", "grouped
        // featured" and the Bible variants must come before the plain equality checks, or "grouped
        // header" would resolve as GroupedTable. For example, "grouped header" splits into handler
        // "grouped" and modifier "header", and resolves to HeaderGroupedTable.
        if (handler.equals("subtabs")) {
            type = HandlerType.SubTabs;
        } else if (plainHeader) {
            type = HandlerType.HeaderPlainTable;
        } else if (handler.equals("plain")) {
            type = HandlerType.PlainTable;
        } else if (groupedHeader) {
            type = HandlerType.HeaderGroupedTable;
        } else if (groupedFeatured) {
            type = HandlerType.FeaturedGroupedTable;
        } else if (handler.equals("grouped")) {
            type = HandlerType.GroupedTable;
        } else if (handler.equals("detail")) {
            type = HandlerType.MediaDetail;
        } else if (handler.equals("eventDetail")) {
            type = HandlerType.EventDetail;
        } else if (handler.equals("audio")) {
            type = HandlerType.PlayAudio;
        } else if (handler.equals("video")) {
            type = HandlerType.PlayVideo;
        } else if (handler.equals("rtsp")) {
            type = HandlerType.StreamVideo;
        } else if (handler.equals("more")) {
            type = HandlerType.MoreInfo;
        } else if (handler.equals("internalBrowser")) {
            type = HandlerType.InternalBrowser;
        } else if (handler.equals("externalBrowser")) {
            type = HandlerType.ExternalBrowser;
        } else if (handler.equals("rss")) {
            type = HandlerType.RSSList;
        } else if (handler.equals("atom")) {
            type = HandlerType.RSSList;
        } else if (handler.equals("email")) {
            type = HandlerType.Email;
        } else if (handler.equals("call")) {
            type = HandlerType.Call;
        } else if (handler.equals("pdf")) {
            type = HandlerType.PDF;
        } else if (bibleBooks) {
            type = HandlerType.BibleBooks;
        } else if (bibleTranslations) {
            type = HandlerType.BibleTranslations;
        } else if (handler.equals("bible")) {
            type = HandlerType.Bible;
        } else if (handler.equals("appDetail")) {
            type = HandlerType.AppDetail;
        } else if (handler.equals("churchDetail")) {
            type = HandlerType.AppDetail;
        } else if (handler.equals("locations")) {
            type = HandlerType.Locations;
        } else if (handler.equals("authenticator")) {
            type = HandlerType.Authentication;
        } else {
            type = HandlerType.Undefined;
        }

        // Determine if it should be a PDF
        checkFeedUri();

        return type != HandlerType.Undefined;
    }


    /**
     * Forces a handler type to be external. This only works if the handler is internal.
     */
    public void forceExternal() {
        // Only InternalBrowser is changed. All other types, including ExternalBrowser, are left as
        // they are.
        if (type == HandlerType.InternalBrowser) {
            type = HandlerType.ExternalBrowser;
        }
    }

    /**
     * Returns this NavigationHandler as a String.
     *
     * @return String representing this NavigationHandler.
     */
    @Override
    public String toString() {
        String handlerString;

        switch (type) {
            case StreamVideo:
                handlerString = "rtsp";
                break;
            case PlayAudio:
                handlerString = "audio";
                break;
            case PlayVideo:
                handlerString = "video";
                break;
            case PlainTable:
                handlerString = "plain";
                break;
            case HeaderPlainTable:
                handlerString = "plain header";
                break;
            case GroupedTable:
                handlerString = "grouped";
                break;
            case HeaderGroupedTable:
                handlerString = "grouped header";
                break;
            case FeaturedGroupedTable:
                handlerString = "grouped featured";
                break;
            case MoreInfo:
                handlerString = "more";
                break;
            case MediaDetail:
                handlerString = "detail";
                break;
            case EventDetail:
                handlerString = "eventDetail";
                break;
            case InternalBrowser:
                // Only the internal browser keeps its modifier when turned back into a string, so
                // "internalBrowser x" round-trips. All other types print a fixed name: "atom"
                // prints as "rss" and "churchDetail" as "appDetail".
                if (modifier == null || modifier.equals(""))
                    handlerString = "internalBrowser";
                else
                    handlerString = getHandlerModifierString();
                break;
            case ExternalBrowser:
                handlerString = "externalBrowser";
                break;
            case RSSList:
                handlerString = "rss";
                break;
            case SubTabs:
                handlerString = "subtabs";
                break;
            case PDF:
                handlerString = "pdf";
                break;
            case Bible:
                handlerString = "bible";
                break;
            case Email:
                handlerString = "email";
                break;
            case Call:
                handlerString = "call";
                break;
            case BibleBooks:
                handlerString = "bible books";
                break;
            case BibleTranslations:
                handlerString = "bible translations";
                break;
            case AppDetail:
                handlerString = "appDetail";
                break;
            case Locations:
                handlerString = "locations";
                break;
            case Authentication:
                handlerString = "authenticator";
                break;
            default:
                handlerString = "undefined";
                break;
        }

        return handlerString;
    }

    /**
     * Gets the full handler. It includes the handler type as well as any modifiers that are set.
     */
    private String getHandlerModifierString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(handler);
        // When the modifier is null or empty the result is just the handler, with no trailing
        // space.
        if (modifier != null && !modifier.equals("")) {
            strBuff.append(" ");
            strBuff.append(modifier);
        }
        return strBuff.toString();
    }

    /**
     * Gets the modifier for a given handler.
     */
    private String[] getHandlerModifier(String theHandler) {
        String[] modifiers;

        // Empty input yields a single empty string rather than an empty array, so callers can
        // always read element 0.
        if (theHandler == null || theHandler.equals("")) {
            modifiers = new String[] {
                ""
            };
        } else {
            // See if there is a space available indicating a modifier
            int indexOfSpace = theHandler.indexOf(" ");
            // Splits at the first space only. "plain header" gives ["plain", "header"], and "a b
            // c" gives ["a", "b c"]. A one-element result means no modifier was found. resolveType
            // trims the input first, so a leading or trailing space cannot reach this split.
            if (indexOfSpace > 0) {
                // If so, separate it
                if (theHandler.length() > indexOfSpace + 1) {
                    modifiers = new String[] {
                            theHandler.substring(0, indexOfSpace),
                            theHandler.substring(indexOfSpace + 1)
                    };
                } else {
                    modifiers = new String[] {
                        theHandler
                    };
                }
            } else {
                modifiers = new String[] {
                    theHandler
                };
            }
        }

        return modifiers;
    }

    /**
     * Checks the feed URI to see if it is actually a PDF.
     */
    private void checkFeedUri() {
        String ext = NetworkUtil.getFileExtension(getFeedUri());
        if (ext != null && ext.equals("pdf")) {
            // The PDF override applies whenever the active feed URI has a "pdf" extension,
            // whatever handler string was given.
            type = HandlerType.PDF;
        }
    }

    /**
     * Adds an extra to be passed in the Intent. Empty keys or values are ignored.
     *
     * @param key   The name of the extra.
     * @param value The value of the given name.
     */
    public void setExtra(String key, String value) {
        // A null key or value fails here on trim(). Only non-empty pairs are stored, so
        // putExtrasInIntent never sees an empty key or value.
        key = key.trim();
        value = value.trim();

        if (!"".equals(key) && !"".equals(value)) {
            extras.put(key, value);
        }
    }

    /**
     * Sets the data URL for this handler. This is to be the feed data Uri for the next activity.
     *
     * @param theFeedUri String representation of the data Uri.
     */
    public void setFeedUri(String theFeedUri) {
        // Null, and anything ParseUtil.hasValue rejects, is ignored, so the current feed URI and
        // type are kept.
        if (ParseUtil.hasValue(theFeedUri)) {
            setFeedUri(Uri.parse(theFeedUri.trim()));
        }
    }

    /**
     * Sets the data URL for this handler. This is to be the feed data Uri for the next activity.
     *
     * @param theFeedUrl URL representation of the data Uri.
     */
    public void setFeedUri(URL theFeedUrl) {
        feedUri = Uri.parse(theFeedUrl.toExternalForm());

        checkFeedUri();
    }

    /**
     * Sets the data URL for this handler. This is to be the feed data Uri for the next activity.
     *
     * @param theFeedUri Uri representation of the data Uri.
     */
    public void setFeedUri(Uri theFeedUri) {
        feedUri = theFeedUri;
        checkFeedUri();
    }

    /**
     * Sets the priority data URL for this handler. This is to be the feed data Uri for the next activity.
     *
     * @param theFeedUri String representation of the data Uri.
     */
    public void setPriorityFeedUri(String theFeedUri) {
        if (ParseUtil.hasValue(theFeedUri)) {
            setPriorityFeedUri(Uri.parse(theFeedUri.trim()));
        }
    }

    /**
     * Sets the priority data URL for this handler. This is to be the feed data Uri for the next activity.
     *
     * @param theFeedUri Uri representation of the data Uri.
     */
    public void setPriorityFeedUri(Uri theFeedUri) {
        priorityFeedUri = theFeedUri;
        // A priority URI ending in ".pdf" also forces the PDF type, because the check reads the
        // priority URI first.
        checkFeedUri();
    }

    /**
     * Sets the short URL of this handler.
     */
    public void setShortUrl(String theShortUrl) {
        try {
            // A malformed URL is only logged, and the previous short URL is kept.
            if (ParseUtil.hasValue(theShortUrl))
                shortUrl = new URL(theShortUrl);
        } catch (MalformedURLException e) {
            Log.e("NavigationHandler", e.toString());
        }
    }


    /**
     * Sets the short URL of this handler.
     */
    public void setShortUrl(URL theShortUrl) {
        shortUrl = theShortUrl;
    }

    /**
     * Gets the short URL of this handler.
     */
    public URL getShortUrl() {
        return shortUrl;
    }

    /**
     * Gets the type of this NavigationHandler.
     *
     * @return The handler type.
     */
    public HandlerType getType() {
        return type;
    }

    /**
     * Gets the data Uri of the next NavigationHandler.
     *
     * @return The data Uri, or null if there is none.
     */
    public Uri getFeedUri() {
        // The priority feed, when set, hides the regular feed for the Intent data, for the PDF
        // check and for getFeedSource.
        return priorityFeedUri != null ? priorityFeedUri : feedUri;
    }

    /**
     * Gets the feed source of this handler. If the handler does not have a feed URI, it
     * will return an empty string.
     *
     * @return The feed source.
     */
    public String getFeedSource() {
        return getFeedUri() != null ? getFeedUri().toString() : "";
    }

    /**
     * Gets whether or not this NavigationHandler exists within a sub tab structure.
     */
    public boolean isSubtabItem() {
        return subtabHandler;
    }

    public void setSubtabHandler(boolean subtabHandler) {
        this.subtabHandler = subtabHandler;
    }

    public void setAltTitle(String altTitle) {
        this.altTitle = altTitle;
    }

    /**
     * Indicates whether or not this handler is defined. This is a convenience method.
     */
    public boolean isDefined() {
        return type != HandlerType.Undefined;
    }

    /**
     * Returns whether or not the handler is a table type.
     */
    public boolean isTableType() {
        // Only the five table variants count. SubTabs and RSSList also open list screens but are
        // not included.
        return type == HandlerType.PlainTable || type == HandlerType.HeaderPlainTable
                || type == HandlerType.GroupedTable || type == HandlerType.HeaderGroupedTable
                || type == HandlerType.FeaturedGroupedTable;
    }

    /**
     * Whether or not we support the given handler type.
     */
    public static boolean supports(HandlerType type) {
        boolean supported;

        switch (type) {
            case PlainTable:
            case HeaderPlainTable:
            case GroupedTable:
            case FeaturedGroupedTable:
            case HeaderGroupedTable:
            case AppDetail:
            case MediaDetail:
            case EventDetail:
            case MoreInfo:
            case PlayAudio:
            case StreamVideo:
            case RSSList:
            case Bible:
            case BibleBooks:
            case BibleTranslations:
            case SubTabs:
            case InternalBrowser:
            case ExternalBrowser:
            case Locations:
            case Authentication:
            case PDF:
            case PlayVideo:
                supported = true;
                break;
            default:
                supported = false;
                break;
        }

        return supported;
    }

    /**
     * Loads the activity for the given handler.
     */
    static public void loadHandler(String tag, NavigationHandler handler, Context context) {
        loadHandler(tag, handler, null, context);
    }

    /**
     * Loads the activity for the given handler.
     */
    static public void loadHandler(String tag, NavigationHandler handler, String name,
                                   Context context) {
        try {
            if (handler == null) {
                throw new HandlerException("Handler is null");
            }

            // Always overwrites the alternate title, so passing a null name clears any title set
            // earlier.
            handler.setAltTitle(name);

            // Analytics are logged only after the Intent is built, so failed resolutions are never
            // recorded as loads.
            Intent intent = handler.getIntent(context);

            TheChurchApp.getSharedAnalytics().logEvent(handler, "load");

            context.startActivity(intent);
        } catch (HandlerException e) {
            AppUtil.showToast(context, context.getString(R.string.error_content_is_unavailable));
            Log.e(tag, e.toString());
        }
    }
}
