/*
 * Keeps one ApplicationInstance per app key in a static registry and tracks which one is current,
 * so URL builders can tell a sub app from the master app. Each instance can also hold the
 * TabActivity whose tab bar it shows or hides.
 */
package com.lanmetra.util;

import android.app.TabActivity;
import android.util.Log;

import java.util.HashMap;

public class ApplicationInstance {
	private static String TAG = "ApplicationInstance";
	private static HashMap<String, ApplicationInstance> instances = new HashMap<String, ApplicationInstance>();
	private static ApplicationInstance currentInstance = null;
	
	private String appKey = null;
	private Boolean isSubApp = true;
	
	private TabActivity tabActivity = null;
	
	public static ApplicationInstance getCurrentInstance()
	{
		if (currentInstance == null)
		{
			// With nothing set yet, the master app key becomes current as a non-sub app.
			currentInstance = getInstance("YOUR_APP_KEY", false);
		}
		Log.d(TAG, String.format("getCurrentInstance:: App Key: %s Is Sub App: %b", currentInstance.getAppKey(), currentInstance.getIsSubApp()));
		return currentInstance;
	}
	
	public static void setCurrentInstance(ApplicationInstance value)
	{
		// Null is ignored, so once an instance is current it can be replaced but never cleared.
		if (value != null)
		{
			currentInstance = value;
			Log.d(TAG, String.format("setCurrentInstance:: App Key: %s Is Sub App: %b", currentInstance.getAppKey(), currentInstance.getIsSubApp()));
		}
	}
	
	public static ApplicationInstance getInstance(String appKey, Boolean isSubApp)
	{
		ApplicationInstance returnInstance = instances.get(appKey);
		// isSubApp only matters on first creation. Later calls with the same key return the stored
		// instance unchanged.
		if (returnInstance == null)
		{
			returnInstance = new ApplicationInstance(appKey, isSubApp);
			instances.put(appKey, returnInstance);
		}

		return returnInstance;
	}
	
	
	protected ApplicationInstance(String aAppKey, Boolean aIsSubApp)
	{
		appKey = aAppKey;
		isSubApp = aIsSubApp;
	}
	
	public String getAppKey()
	{
		return this.appKey;
	}
	
	public Boolean getIsSubApp()
	{
		return this.isSubApp;
	}
	
	public void setTabActivity(TabActivity aTabActivity)
	{
		this.tabActivity = aTabActivity;
	}
	
	public void setTabVisibility(int aTabVisibility)
	{
		if (this.tabActivity != null)
		{
			this.tabActivity.getTabHost().getTabWidget().setVisibility(aTabVisibility); 
		}
	}	

}
