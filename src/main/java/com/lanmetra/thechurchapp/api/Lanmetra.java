/*
 * Talks to the remote app service in three flows. setup fetches a JSON constants map and hands
 * back its structure_url, loadStructure downloads the structure document (through wrapper_url when
 * setup supplied one), and resolveAppKey turns an app key into a structure URL from an XML reply.
 * Each flow runs through AsyncHttpDownloader and reports to a delegate. Setup and structure
 * failures share one counter that steps through the api server list and marks the client offline
 * once every server has failed, and any success resets it. Setup should run before loadStructure,
 * because wrapper_url only exists after the constants are parsed.
 */
package com.lanmetra.thechurchapp.api;

import android.os.Build;
import android.util.Log;

import com.lanmetra.thechurchapp.Analytics;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Lanmetra {

	private static final String SETUP_TASK = "lanmetra_setup";
    /**
     * getSetupUrl fills these in order: api server, app key, device product, client version,
     * install uid, launch count, app key, then the two parts of the key parameter joined by an
     * underscore, and finally the OS release.
     */
    private static final String setupCallFormat = "https://%s.appservice.example/apps/%s/setup?device=%s&v=android_tca_%s&uid=%s&launches=%d&appkey=%s&key=%s_%s&os_v=%s";
    private static final String structureCallFormat = "%s?destination=%s&device=%s&v=android_tca_%s&uid=%s&appkey=%s&key=%s_%s&os_v=%s";
    private static final String CODE_RESOLVER_BASE_URL = "http://resolver.appservice.example/resolver/?app_key=";
    
	private static Lanmetra instance = null;
	/**
	 * Tried in order: apiServerIndex picks the current entry and apiCallFailed advances it.
	 */
	private static final String[] apiServers = new String[]{ "api", "api1", "api2" };
	private int apiServerIndex = 0;
	private Analytics analytics = null;
	/**
	 * Holds every key from the setup reply's constants object. Entries are never cleared, so they
	 * carry over between setup calls and are overwritten when a key repeats.
	 */
	private HashMap<String, String> constants;
    private int failureCount = 0;
    /**
     * Set true once the failure count reaches the number of servers. From then on the exception
     * handlers stop retrying and report the error.
     */
    private Boolean isOffline;
	
	private Lanmetra() {
		resetFailureCount();
		analytics = ((TheChurchApp)TheChurchApp.getContext()).getAnalytics();
		constants = new HashMap<String, String>();

		Log.d("Lanmetra", "android.os.Build.DEVICE: " + Build.DEVICE);
		Log.d("Lanmetra", "android.os.Build.MANUFACTURER: " + Build.MANUFACTURER);
		Log.d("Lanmetra", "android.os.Build.MODEL: " + Build.MODEL);
		Log.d("Lanmetra", "android.os.Build.PRODUCT: " + Build.PRODUCT);
		Log.d("Lanmetra", "android.os.Build.BRAND: " + Build.BRAND);
		Log.d("Lanmetra", "android.os.Build.DISPLAY: " + Build.DISPLAY);
		Log.d("Lanmetra", "android.os.Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
	
	}
	
	/**
	 * Lazily creates the single shared client. The constructor casts the app context to
	 * TheChurchApp to reach its analytics.
	 */
	public static Lanmetra getInstance() {
		if (instance == null) {
			instance = new Lanmetra();
		}
		return instance;
	}

	public void reset() {
		 resetFailureCount();
	}

	
	public void setup(final SetupDelegate delegate) {		
		
		// The URL is rebuilt on every attempt, so a retry from HandleSetupException goes to the
		// server chosen by apiCallFailed.
		final String setupUrl = getSetupUrl();
		Log.d("Lanmetra", "Making API setup call: "+ setupUrl);
		
		AsyncHttpDownloader setupDownloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			public void Handle(byte[] result) {
				HandleSetup(new String(result), delegate);
			}
			public void HandleException(Exception e) {
				HandleSetupException(e, delegate);
			}
		});
		
		setupDownloader.executeWithRedirectResolution(TheChurchApp.getContext(), setupUrl);
		
	}
	
	public void loadStructure(final String structureUrl, final StructureDelegate delegate){
		// A null or empty URL is sent down the failure path. It counts as a failed call and is
		// retried until all servers are used up, then reported as StructureLoadError.
		if (structureUrl==null || structureUrl.equals("")){
			HandleStructureException(new Exception("Structure URL cannot be empty!"), structureUrl, delegate);
		} else {
			
			// Retries come back through this method, but this URL is built from wrapper_url rather
			// than apiServers, so every retry repeats the same request.
			final String url = getStructureUrl(structureUrl);
			Log.d("Lanmetra", "Making API structure call: "+ url);
					
			AsyncHttpDownloader structureDownloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
					public void Handle(byte[] result) {
							HandleStructure(new String(result), delegate);
					}
					public void HandleException(Exception e) {
						HandleStructureException(e, structureUrl, delegate);
					}
			});
	
			structureDownloader.executeWithRedirectResolution(TheChurchApp.getContext(), url);
		}
	}
	
	/**
	 * The key is lowercased and trimmed into the resolver URL. Network errors go straight to the
	 * delegate without touching the failure counter.
	 */
	public void resolveAppKey(final String appKey, final AppKeyResolutionDelegate delegate) {
        String url = appKeyResolverUrl(appKey);
        
        AsyncHttpDownloader resolverDownloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
                public void Handle(byte[] result) {
                        handleAppKeyResolved(new String(result), appKey, delegate);
                }
@Override
				public void HandleException(Exception e) {
					delegate.AppKeyResolutionError(e);
					
				}
        });
        resolverDownloader.executeWithRedirectResolution(TheChurchApp.getContext(), url);
		
	}
	
	private void HandleSetup(String result, SetupDelegate delegate) {
		
		try{
			// A reply arrived, so the server rotation starts over before parsing. A JSON error is
			// reported without any retry.
			resetFailureCount();
			ParseJSONResponse(result);
			delegate.SetupLoaded(constants.get("structure_url"));
		} catch (JSONException jsonE) {
			delegate.SetupLoadError(jsonE);
		}
	}
	
	private void HandleSetupException(Exception e, SetupDelegate delegate) {
		apiCallFailed();
		// Example with three servers: the first failure moves to api1 and retries, the second
		// moves to api2 and retries, and the third sets isOffline, so the delegate receives this
		// exception.
		if (!isOffline) {
			setup(delegate);
		} else {
			delegate.SetupLoadError(e);
		}
	}
	
	private void HandleStructure(String result, StructureDelegate delegate) {
		Log.d("Lanmetra", "Structure downloaded: \n" + result);
		resetFailureCount();
		delegate.StructureLoaded(result);
	}
	
	private void HandleStructureException(Exception e, String url, StructureDelegate delegate) {
		Log.d("Lanmetra", "Structure failed to download: " + url + " ERROR: " + e.toString());
		apiCallFailed();
		if (!isOffline) {
			loadStructure(url, delegate);
		} else {
			delegate.StructureLoadError(e);
		}
	}
	
	private void ParseJSONResponse(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);	
		JSONObject consts = jsonObject.getJSONObject("constants");
		
		if (constants != null)
		{
			ParseConstants(consts);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void ParseConstants(JSONObject jsonObj) throws JSONException {		
		// Every value is read with getString, so numbers and booleans arrive in their text form.
		for (Iterator<String> iterator = jsonObj.keys(); iterator.hasNext();) {
			String key = iterator.next();
			String value = jsonObj.getString(key);
			constants.put(key, value);
		}
		
		// The check runs after merging, so a structure_url kept from an earlier setup also
		// satisfies it.
		if (!constants.containsKey("structure_url")) {
			throw new JSONException("Setup result does not contain structure_url");
		}
	}
	
	private void apiCallFailed() {
		int serverCount = apiServers.length;
		failureCount++;
		
		// Once the failure count equals the server count, the index stays on the last server and
		// the client is treated as offline.
		if (serverCount <= failureCount) {
			isOffline = true;
		} else {
			apiServerIndex = (apiServerIndex+1) % serverCount;
		}
	}
	private void resetFailureCount() {
		failureCount = 0;
		apiServerIndex = 0;
		isOffline = false;
	}

	
	private String getSetupUrl() {
		String setupUrl = String.format(setupCallFormat, apiServers[apiServerIndex], "YOUR_APP_KEY", Build.PRODUCT, "1.9.2", AppUtil.getOrCreateUID(), analytics.getAppLaunches(), "YOUR_APP_KEY", "YOUR_API_SECRET", "YOUR_APP_KEY", Build.VERSION.RELEASE);
		setupUrl = addReferrerKeyToUrlIfNecessary(setupUrl);
		return setupUrl;
	}
	
	private String encodeUrl(String url) {
        try {
                // UTF-8 support is required of every Java platform, so the catch is not expected
                // to run. If it did, the input would be returned unencoded.
                url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return url;
	}
	private String getStructureUrl(String structureUrl) {
		if (constants.get("wrapper_url") == null) {
			return structureUrl;
		} else {
			// The caller's structure URL is percent-encoded into the destination parameter, so its
			// own ? and & characters become part of a single query value.
			String url = String.format(structureCallFormat, constants.get("wrapper_url"), encodeUrl(structureUrl), Build.PRODUCT, "1.9.2", AppUtil.getOrCreateUID(), "YOUR_APP_KEY", "YOUR_API_SECRET", "YOUR_APP_KEY", Build.VERSION.RELEASE);
			return addReferrerKeyToUrlIfNecessary(url);
		}
	}
	
	private String appKeyResolverUrl(String appKey) {
		if (appKey == null) {
			return CODE_RESOLVER_BASE_URL;
		} else {
			return CODE_RESOLVER_BASE_URL + appKey.toLowerCase().trim();
		}
	}
	
	private String parseAppInfoForStructureUrl(String result)
	{
		AppInfoParser appInfoParser = new AppInfoParser();
		AppInfo info = appInfoParser.parse(result);
		// Null comes back when the XML failed to parse or had no link text.
		return (info != null && info.structureUrl != null) ? info.structureUrl : null;
		
	}
	
	private void handleAppKeyResolved(String result, String appKey, AppKeyResolutionDelegate delegate) {
		String structureUrl = parseAppInfoForStructureUrl(result);
		if (structureUrl == null || structureUrl.equals("")) {
			delegate.AppKeyResolutionError(new Exception("Failed to parse App Info for App Key: " + appKey));
		} else {
			delegate.AppKeyResolved(structureUrl, appKey);
		}
	}
	
	//This is used to append the master appKey to the referrerkey parameter when the current ApplicationInstance is a subApp
	private String addReferrerKeyToUrlIfNecessary(String url)
	{
		ApplicationInstance applicationInstance = ApplicationInstance.getCurrentInstance();
		String masterAppKey = "YOUR_APP_KEY";

		
		// For a sub app, String.replace swaps every occurrence of the master key (the path segment
		// and the appkey and key values) for the sub app's key. The master key is then appended as
		// referrerkey, using ? when the URL has no query yet and & otherwise.
		if (applicationInstance != null && !applicationInstance.getAppKey().equals(masterAppKey))
		{
			url = url.replace(masterAppKey, applicationInstance.getAppKey());
			
			String separator = url.contains("?")? "&" : "?";
			
			url = String.format("%s%sreferrerkey=%s", url, separator, masterAppKey);
		}
		
		return url;
	}
	
	
}
