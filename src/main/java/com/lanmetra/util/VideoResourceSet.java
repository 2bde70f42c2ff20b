/*
 * Stores one URL per VideoMode and picks one suited to the device. setUrl and getUrlForMode map
 * each listed mode to its own field. Any other mode, such as Unknown, shares the unresolved slot.
 * getDeviceRelevantVideoMode chooses the mode, getDeviceRelevantUrl looks up its URL, and
 * isKnownAndroidCompliant reports whether that choice was an mp4 mode.
 */
package com.lanmetra.util;

import java.net.URL;

public class VideoResourceSet 
{
	private URL m3u8_320Url;
	private URL m3u8_480Url;
	private URL m3u8_720Url;
	private URL m3u8_1080Url;
	private URL m3u8_2kUrl;
	private URL m3u8_4kUrl;
	private URL mp4_320Url;
	private URL mp4_360Url;
	private URL mp4_480Url;
	private URL mp4_720Url;
	private URL mp4_1080Url;
	private URL mp4_2kUrl;
	private URL mp4_4kUrl;
	private URL unresolved;
	
	
	/**
	 * Passing null clears the URL for that mode.
	 */
	public void setUrl(VideoMode mode, URL url) 
	{
		switch (mode) 
		{
			case m3u8_320:
				m3u8_320Url = url;
				break;
				
			case m3u8_480:
				m3u8_480Url = url;
				break;
				
			case m3u8_720:
				m3u8_720Url = url;
				break;
				
			case m3u8_1080:
				m3u8_1080Url = url;
				break;
			
			case m3u8_2k:
				m3u8_2kUrl = url;
				break;
				
			case m3u8_4k:
				m3u8_4kUrl = url;
				break;
				
			case mp4_320:
				mp4_320Url = url;
				break;
				
			case mp4_360:
				mp4_360Url = url;
				break;
				
			case mp4_480:
				mp4_480Url = url;
				break;
				
			case mp4_720:
				mp4_720Url = url;
				break;
				
			case mp4_1080:
				mp4_1080Url = url;
				break;
				
			case mp4_2k:
				mp4_2kUrl = url;
				break;
				
			case mp4_4k:
				mp4_4kUrl = url;
				break;
				
			default:
				unresolved = url;
				break;
		}
	}
	
	
	public URL getUrlForMode(VideoMode mode) 
	{
		URL result = null;
		
		switch (mode) 
		{
			case m3u8_320:
				result = m3u8_320Url;
				break;
				
			case m3u8_480:
				result = m3u8_480Url;
				break;
				
			case m3u8_720:
				result = m3u8_720Url;
				break;
				
			case m3u8_1080:
				result = m3u8_1080Url;
				break;
				
			case m3u8_2k:
				result = m3u8_2kUrl;
				break;
				
			case m3u8_4k:
				result = m3u8_4kUrl;
				break;
	
			case mp4_320:
				result = mp4_320Url;
				break;
				
			case mp4_360:
				result = mp4_360Url;
				break;
				
			case mp4_480:
				result = mp4_480Url;
				break;
				
			case mp4_720:
				result = mp4_720Url;
				break;
	
			case mp4_1080:
				result = mp4_1080Url;
				break;
				
			case mp4_2k:
				result = mp4_2kUrl;
				break;
				
			case mp4_4k:
				result = mp4_4kUrl;
				break;
				
			default:
				result = unresolved;
				break;
		}
		
		return result;
	}
	
	
	public URL getDeviceRelevantUrl()
	{		
		return getUrlForMode(getDeviceRelevantVideoMode());
	}
	
	
	/**
	 * Preference order is mp4 720, then 480, on high-density displays, then 360, then 320 on any
	 * display; m3u8, 1080, 2k and 4k are never chosen. Example: with only 360 and 480 set, a
	 * high-density display gets mp4_480 and others get mp4_360. With none of the four set, the
	 * result is Unknown, whose URL is the unresolved slot.
	 */
	public VideoMode getDeviceRelevantVideoMode()
	{		
		VideoMode result = VideoMode.Unknown;
		
		if (Device.displayIsHighDensity() && mp4_720Url != null)
		{
			result = VideoMode.mp4_720;
		}
		else if (Device.displayIsHighDensity() && mp4_480Url != null)
		{
			result = VideoMode.mp4_480;
		}
		else if (mp4_360Url != null)
		{
			result = VideoMode.mp4_360;
		}
		else if (mp4_320Url != null)
		{
			result = VideoMode.mp4_320;
		}
		
		return result;
	}	
	
	
	/**
	 * True exactly when getDeviceRelevantVideoMode found one of its mp4 URLs; Unknown gives false.
	 */
	public boolean isKnownAndroidCompliant()
	{
		boolean result = false;
		
		switch (getDeviceRelevantVideoMode()) 
		{
			case m3u8_320:
			case m3u8_480:
			case m3u8_720:
			case m3u8_1080:
			case m3u8_2k:
			case m3u8_4k:
				break;
				
			case mp4_320:
			case mp4_360:
			case mp4_480:
			case mp4_720:
			case mp4_1080:
			case mp4_2k:
			case mp4_4k:
				result = true;
				break;
			
			default: 
				break;
		}
		
		return result;
	}
}
