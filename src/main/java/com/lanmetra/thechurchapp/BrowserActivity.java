package com.lanmetra.thechurchapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.Networking;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserActivity extends StatefulActivity{	

	private static final int LAYOUT = R.layout.browser;

	private static final String TAG = "BrowserActivity";

	//base URL used for inline page content
	private static final String HISTORY_URL = "http://dynamic-content/";

	private static final String PROBLEM_CONTENT = "<p>&#8220;Have this attitude in yourselves which was also in Christ Jesus&#8230;,&#8221; (Philippians 2:5).</p><p>What is your attitude as you face a new day? \u00c2 Decide now what it will be. \u00c2 \u00c2 \u00c2 That&#8217;s right, right now. \u00c2 Don&#8217;t wait on the circumstances of the moment to determine your attitude&#8211;the unexpected pop quiz, dealing with an unreasonable supervisor, indifferent coworkers, strained relationships, and other endless possibilities. \u00c2 Over such things you have absolutely no control. \u00c2 The one thing that remains for you, and only you, to control is your attitude. \u00c2 In an out-of-control world it is the one thing you can<br />predetermine.</p><p>Predetermine your attitude right now. \u00c2 Don&#8217;t wait!</p><br />  <a rel=\"nofollow\" href=\"http://feeds.wordpress.com/1.0/gocomments/sampleblog.example/79/\"><img alt=\"\" border=\"0\" src=\"http://stats.wordpress.com/b.gif?host=sampleblog.example&amp;blog=18812377&amp;post=79&amp;subd=sampleblog&amp;ref=&amp;feed=1\" width=\"1\" height=\"1\" />";
	
	private WebView webView;
	/**
	 * Taken from the Intent's data URI; also used as the title when no title extra is given.
	 */
	private String originalUrl;
	private String pageTitle;
	/**
	 * Inline HTML from the content extra; when non-blank it is loaded instead of originalUrl.
	 */
	private String pageContent;

	/**
	 * Defaults until a modifier or internalBrowser link changes them; the URL parameter readers
	 * fall back to the current values, so a flag absent from a link keeps its previous state.
	 */
	private boolean hideNavBar = false;
	private boolean showTabBar = true;
	private boolean showBrowserBar = false;
	private boolean clickOpensExternalBrowser = false;
	/**
	 * When true, Back finishes the activity instead of stepping back in web history.
	 */
	private boolean isInterceptingBack = false;

	/* default Methods */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);
		// Order matters: setWebView must run first because loadContent and setupListeners use
		// webView, and setPageTitle and loadContent need the fields filled by getHandlerData.
		setWebView();
		getHandlerData();
		setupModifiers();
		setPageTitle();
		loadContent();
		setupListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		boolean handled = false;
		// When interception is on, closeIfInterceptingBack finishes the activity and makes this
		// condition false, so the key falls through to default handling; otherwise Back steps back
		// in web history if there is any.
		if (keyCode == KeyEvent.KEYCODE_BACK && !closeIfInterceptingBack()) {
			if( webView.canGoBack() ) {
				webView.goBack();
				handled = true;
			}
		}
		// Back with no web history, and every other key, goes to the default handling.
		if (!handled) {
			handled = super.onKeyDown(keyCode, e);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The application menu is added only when this activity is not shown inside subtabs.
		if( !isChildOfSubtabs() ) {
			ApplicationStructure.populateMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		ApplicationStructure.menuItemSelected(item, this);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		TheChurchApp.registerPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		TheChurchApp.registerResume(this);
		// Tab visibility is held by the shared current ApplicationInstance rather than by this
		// activity, so the flags are pushed again each time the activity returns to the
		// foreground.
		updateInternalBrowser();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// applicationMightClose is signalled only when the activity is really finishing, not when
		// it is destroyed for a configuration change.
		if( this.isFinishing() ) {
			TheChurchApp.applicationMightClose();
		}
	}

	private void setupListeners() {
		ImageButton backButton = (ImageButton) this.findViewById(R.id.browser_back);
		ImageButton forwardButton = (ImageButton) this.findViewById(R.id.browser_forward);
		ImageButton refreshButton = (ImageButton) this.findViewById(R.id.browser_refresh);
		ImageButton actionButton = (ImageButton) this.findViewById(R.id.browser_actions);

		// Sets the initial enabled state of back and forward before any navigation has happened.
		refreshToolbar();
		
		webView.setOnTouchListener(getWebViewOnTouchListener());
		backButton.setOnClickListener(getBackOnClickListener());
		forwardButton.setOnClickListener(getForwardOnClickListener());
		refreshButton.setOnClickListener(getRefreshOnClickListener());
		actionButton.setOnClickListener(getActionsOnClickListener());
		

	}

	private View.OnClickListener getActionsOnClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showActionsDialog();
			}
		};
	}

	private View.OnClickListener getRefreshOnClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				webView.reload();
			}
		};
	}

	private View.OnClickListener getForwardOnClickListener() {
		
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				webView.goForward();
				refreshToolbar();
			}
		};
	}

	private View.OnTouchListener getWebViewOnTouchListener() {

		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Refreshes the back/forward state on every touch and returns false so the WebView
				// still receives the event.
				refreshToolbar();
				return false;
			}
		};
	}

	private View.OnClickListener getBackOnClickListener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				webView.goBack();
				refreshToolbar();
			}
		};
	}

	private void launchUsingNativeIntent(String url, String contentType) {
		// Builds an ACTION_VIEW intent with the given MIME type so another app opens the URL.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(url);
		intent.setDataAndType(data, contentType);
		this.startActivity(intent);
	}
	
	//hands mp3 links to an external player
	// returns true if we did something about it
	private boolean launchedMP3(String url) {
		
		if(url.contains(".mp3")){
			launchUsingNativeIntent(url, "audio/mp3");
			return true;
		}

		return false;
	}

	private boolean launched3GP(String url) {

		// Same substring test as launchedMP3, for 3GP video.
		if( url.contains(".3gp") ) {
			launchUsingNativeIntent(url, "video/3gp");
			return true;
		}

		return false;
	}

	private boolean launchedMP4(String url) {

		if( url.contains(".mp4") ) {
			launchUsingNativeIntent(url, "video/mp4");
			return true;
		}
		return false;
	}

	//opens an app handler described by the url
	private boolean launchedHandler(String url){

		/*
		 * lanmetra://[handler]?link=[link]&extra1=[extra 1]&extra2=[extra 2]
		 */

		String regex = "lanmetra://([a-zA-Z 0-9]+)\\?link=([.[^&]]+)&?(.*)";

		Pattern tester = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = tester.matcher(url);

		if(m.matches()) {
			String link, handler, extraParams;

			handler = m.group(1);//handler
			link = m.group(2);//link
			extraParams = m.group(3); //extra params

			HashMap<String, String> extra = getHashMapFromUrlParameters(extraParams);
			NavigationHandler.loadHandler(TAG, createNavigationItem(handler, handler, link, extra).getNavigationHandler(), this);

			return true;
		}

		return false;
	}

	private HashMap<String, String> getHashMapFromUrlParameters(String params) {
		// Splits on '&' and then on the first '=' only, so "a=1&b&c=x=y" gives {a=1, b=, c=x=y}. A
		// repeated key keeps its last value, and input that LangUtil.isEmpty rejects yields an
		// empty map.
		HashMap<String, String> parameters = new HashMap<String, String>();

		if( !LangUtil.isEmpty(params) ) {
			String[] URLParamsSet = params.split("&");

			for( int i = 0; i < URLParamsSet.length; i++ ) {
				String[] keyValuePair = URLParamsSet[i].split("=", 2);
				parameters.put(keyValuePair[0], keyValuePair.length > 1 ? keyValuePair[1] : "");
			}
		}
		return parameters;
	}

	// Handles the Telephone link 
	private boolean launchedTelephoneHandler(String url) {

		/*
		 * lanmetra://phone?number=[number]
		 */

		String regex = "lanmetra://phone\\?number=[0-9]+";

		// Only digits are accepted after number=, so a number containing '+' or spaces is not
		// claimed here; stripping the prefix leaves just the digits for AppUtil.callPhoneNumber.
		Pattern tester = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = tester.matcher(url);

		if(m.matches()) {
			url = url.replace("lanmetra://phone?number=", ""); //Get the number
			AppUtil.callPhoneNumber(this, url);
			return true;
		}

		return false;
	}

	private boolean launchedEmailHandler(String url) {

		/*
		 * lanmetra://email?subject=[subject]&address=[address]&body=[body]
		 */

		String regex = "lanmetra://email\\?subject=(.+)&address=(.+@.+\\..+)&body=(.+)";

		// The parts must come in the order subject, address, body, and the address must contain
		// '@' followed later by a '.'.
		Pattern tester = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = tester.matcher(url);

		if( m.matches() ) {

			String subject = m.group(1), address = m.group(2), body = m.group(3);

			Intent intent = new Intent(Intent.ACTION_SEND);
			
			subject = URLDecoder.decode(subject);
			address = URLDecoder.decode(address);
			body = URLDecoder.decode(body);
			
			// EXTRA_EMAIL takes an array of recipients, here a single one.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.setType("text/plain");
			String title = this.getString(R.string.email_chooser);
			// A chooser lets the user pick which mail app sends the message.
			startActivity(Intent.createChooser(intent, title));

			return true;
		}
		return false;
	}

	private String getParameterValue(String url, String regex, String defaultReturnValue) {
		// The regex must match the whole URL; group 1 is returned when it does, and the default
		// otherwise.
		Pattern tester = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = tester.matcher(url);

		if( m.matches() && m.groupCount() > 0 ) {
			return m.group(1);
		}

		return defaultReturnValue;
	}

	private boolean getBooleanParameterValue(String url, String regex, boolean defaultReturnValue) {
		try {
			// The default is passed through as "1" or "0" so a single parse handles both paths,
			// and any non-zero value counts as true.
			String parameterValue = getParameterValue(url, regex, defaultReturnValue ? "1" : "0");
			return Integer.parseInt(parameterValue) != 0;
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return defaultReturnValue;
	}
	
	private boolean getHideNavBarParameter(String url) {
		// The greedy leading .+ makes the last occurrence win, and at least one character must
		// precede the name. Example: "...&hideNavBar=0&hideNavBar=1" yields true, and a URL
		// without the parameter keeps the current hideNavBar.
		String regex = ".+hideNavBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, this.hideNavBar);
	}

	private boolean getShowTabBarParameter(String url) {
		String regex = ".+showTabBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, this.showTabBar);
	}

	private boolean getShowBrowserBarParameter(String url) {
		String regex = ".+showBrowserBar=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, this.showBrowserBar);
	}
	
	private boolean getClickOpensExternalBrowserParameter(String url) {
		String regex = ".+clickOpensExternalBrowser=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, this.clickOpensExternalBrowser);
	}

	private String getTitleParameter(String url) {
		// The title runs up to the next '&' and is URL-decoded; when absent, the title bar's
		// current title is kept, and it is decoded too.
		String regex = ".+title=([.[^&]]+)&*.*";
		String returnValue = getParameterValue(url, regex, this.getTitleBar().getTitle());
		return URLDecoder.decode(returnValue);
	}

	private boolean getIsInterceptingBackParameter(String url) {
		String regex = ".+interceptBackButton=([0-1])&*.*";
		return getBooleanParameterValue(url, regex, this.isInterceptingBack);
	}

	private void updateInternalBrowser() {
		// Reapplies the flags while keeping the current title.
		updateInternalBrowser(this.getTitleBar().getTitle());
	}

	private void updateInternalBrowser(String title) {
		LinearLayout browserBar = (LinearLayout) this.findViewById(R.id.browser_bar);
		// The browser bar and app tabs are shown when their flags are set, while the title bar is
		// hidden when hideNavBar is set.
		browserBar.setVisibility( showBrowserBar ? View.VISIBLE : View.GONE );
		ApplicationInstance.getCurrentInstance().setTabVisibility( showTabBar ? View.VISIBLE : View.GONE );
		this.getTitleBar().setVisibility( hideNavBar ? View.GONE : View.VISIBLE );
		this.getTitleBar().setTitle(title);
	}
	
	private boolean launchedInternalBrowserHandler(String url) {
		/*
		 * lanmetra://internalBrowser?link=[link]&hideNavBar=[0 || 1]&showTabBar=[0 || 1]&showBrowserBar=[0 || 1]&title=[title yo]&clickOpensExternalBrowser=[0 || 1]&interceptBackButton=[0 || 1]
		 */
		
		String regex = "lanmetra://internalBrowser\\?link=([.[^&]]+)&?(.*)";

		// The link is everything after link= up to the first '&'; the other parameters are read
		// from the whole URL, so their order does not matter.
		Pattern tester = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = tester.matcher(url);

		if(m.matches()) {
			String link = m.group(1);//link

			// All five flags are stored before launchLink runs, because launchLink reads
			// clickOpensExternalBrowser to pick the handler.
			hideNavBar = getHideNavBarParameter(url);
			showTabBar = getShowTabBarParameter(url);
			showBrowserBar = getShowBrowserBarParameter(url);
			clickOpensExternalBrowser = getClickOpensExternalBrowserParameter(url);
			isInterceptingBack = getIsInterceptingBackParameter(url);

			String title = getTitleParameter(url);
			updateInternalBrowser(title);
			launchLink(link);

			return true;
		}
		return false;
	}
	
	private void launchLink(String url) {
		// Decodes the link, ignores empty values and about:blank in any case, and opens the rest
		// through a new navigation item of type externalBrowser or internalBrowser with no extras.
		url = URLDecoder.decode(url);

		if( !LangUtil.isEmpty(url) ) {
			if( !url.toLowerCase().equals("about:blank")) {
				String handler;

				if( clickOpensExternalBrowser ) {
					handler = "externalBrowser";
				} else {
					handler = "internalBrowser";
				}
				NavigationHandler.loadHandler(TAG, createNavigationItem(handler, handler, url, null).getNavigationHandler(), this);
			}
		}
	}

	// This function returns true if the url is one we handled ourselves, otherwise false
	private boolean didLaunchNatively(String url) {

		// The first handler that claims the URL wins. Media checks run before protocol checks, so
		// a lanmetra link containing ".mp4" goes to the video player, and internalBrowser is
		// tested before the generic handler, whose pattern would also match it.
		if( launchedMP3(url) || launchedMP4(url) || launched3GP(url) || launchedTelephoneHandler(url) || launchedEmailHandler(url) ||
				launchedInternalBrowserHandler(url) || launchedHandler(url)) {
			return true;
		}
		return false;
	}

	// method to check if loaded url is valid
	private boolean checkURLValidity(String url){
		boolean isUrlValid = URLUtil.isValidUrl(url);
		Log.i(TAG, url+ " is " + (isUrlValid? "valid" : "not valid!"));
		return isUrlValid;
	}

	private boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL because a handler took it, and
		// false lets it load in place; the validity check only logs.
		checkURLValidity(url);
		AppUtil.debugToast(this, "Loading URL");
		//We check a bunch of custom protocols first.  didLaunchNatively returns true if one of them was found and took control.
		return didLaunchNatively(url);
	}
	
	private void onPageFinished(WebView view, String url){
		// A title from the Intent takes precedence; the page's own title is used only when none
		// was given.
		if(LangUtil.isBlank(pageTitle))	setTitle(view.getTitle());

		showContent();
    }

	private void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		//inline content failed to load from its base URL, so load it directly
		if(HISTORY_URL.equals(failingUrl)){
			webView.loadData(pageContent, "text/html", "utf-8");
		} else {
			//show an error to the user
			String sorry = getString(R.string.error_sorry);

			Toast.makeText(this, sorry + " " + description, Toast.LENGTH_SHORT).show();
		}
	}

	/* Custom methods */
	private WebViewClient getWebViewClient(){
		// The client forwards its three callbacks to this activity's private methods of the same
		// names.
		final BrowserActivity activity = this;

		WebViewClient client = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return activity.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url){
				activity.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activity.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

		return client;
	}

	private void setWebView(){
		webView = (WebView) findViewById(R.id.browser_webview);
		// JavaScript is enabled for loaded pages, and the client must be in place before
		// loadContent starts any load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(getWebViewClient());
		webView.requestFocus(View.FOCUS_DOWN);

	}
	
	private void getHandlerData(){
		Intent intent = this.getIntent();
		// Without a data URI an error is shown and the three fields stay null.
		if(intent.getData() == null) showError(getString(R.string.error_webview_error));
		else{
			this.originalUrl = intent.getData().toString();
			// The title and content extras are optional, and a missing one leaves its field null.
			this.pageTitle   = intent.getExtras().getString("title");
			this.pageContent = intent.getExtras().getString("content");
		}
	}

	private void setupModifiers() {
		String modifier = this.getIntent().getExtras().getString("modifier");

		if(modifier != null && !modifier.equals("")) {
			// Tokens are split on whitespace and compared case-insensitively; they can only switch
			// flags on, and unknown tokens are ignored. Example: "HideNavBar  showBrowserBar" sets
			// hideNavBar and showBrowserBar to true and leaves showTabBar at its default.
			String[] mods = modifier.split("\\s+");

			for(int x = 0; x < mods.length; x++)
			{
				String mod = mods[x].toLowerCase();
				if(mod.equals("hidenavbar")) {
					hideNavBar = true;
				} else if(mod.equals("showtabbar")) {
					showTabBar = true;
				} else if(mod.equals("showbrowserbar")){
					showBrowserBar = true;
				}
			}
			// Bars are updated here only when a modifier was given; otherwise onResume applies the
			// defaults.
			updateInternalBrowser();
		}
	}

	private void setPageTitle(){
		if( LangUtil.isNotBlank(pageTitle) ){
			setTitle(pageTitle);
		} else {
			setTitle(originalUrl);
		}
	}

	private void loadContent(){
		// Inline HTML is shown at once, while a URL load reveals its content later in
		// onPageFinished.
		if( LangUtil.isNotBlank(pageContent) ){
			// load up html content
			webView.loadDataWithBaseURL(null, pageContent, "text/html", "utf-8", HISTORY_URL);
			showContent();
		} else {
			checkURLValidity(originalUrl);
			// load up url address
			webView.loadUrl(originalUrl);
		}
	}

	private NavigationItem createNavigationItem(String title, String type,
			String action, HashMap<String, String> extra) {
		// Puts the title, handler type and action (as the feed URI) into the item's default
		// handler, marked as not a subtab handler, then copies each extra.
		NavigationItem item = new NavigationItem(false);
		item.setName(title);
		item.getDefaultHandler().resolveType(type);
		item.getDefaultHandler().setSubtabHandler(false);
		item.getDefaultHandler().setFeedUri(action);
		if (extra != null) {
			for (Map.Entry<String, String> kvp : extra.entrySet()) {
				item.getDefaultHandler().setExtra(kvp.getKey(), kvp.getValue());
			}
		}
		return item;
	}

	private void showActionsDialog() {
		String[] actions = new String[] { "Open in Browser", "Mail Link to this Page", "Post Link to Twitter", "Post Link to Facebook" };

		AlertDialog.Builder alert = new AlertDialog.Builder(this); 

		alert.setTitle("Actions");

		alert.setItems(actions, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {
				Context context = BrowserActivity.this;
				// Indices follow the order of the actions array: 0 opens the current URL in the
				// external browser and 1 mails it.
				switch(whichButton) {
				case 0:
					AppUtil.launchBrowser(context, webView.getUrl());
					break;
				case 1:
					AppUtil.shareEmail(context, context.getString(R.string.email_share_subject), webView.getUrl());
					break;
				case 2:
					AppUtil.debugToast(context, "Post Link to Twitter");
					break;
				case 3:
					AppUtil.debugToast(context, "Post Link to Facebook");
					break;
				}
			}
		}); 

		alert.setNegativeButton("Cancel", 
				new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int whichButton) { 
						// Canceled.
					} 
				}); 

		alert.show();
	}

	private void refreshToolbar(){
		ImageButton backButton = (ImageButton) this.findViewById(R.id.browser_back);
		ImageButton forwardButton = (ImageButton) this.findViewById(R.id.browser_forward);
		
		// The buttons mirror the WebView's current history, so each is disabled at its end of that
		// history.
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
	}
	
	private void checkConnectivity(){
		if( Networking.HasConnectivity(getApplicationContext()) ){
		}
	}

	private boolean closeIfInterceptingBack() {
		// Finishes the activity and reports true only when interception is on.
		if( isInterceptingBack ) {
			this.finish();
			return true;
		}
		return false;
	}

	private void reloadBrowser() {
		if( webView != null ) {
			webView.reload();
		}
	}
}
