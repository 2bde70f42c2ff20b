/*
 * Stores two optional URLs and picks one by screen density whenever an image source is asked for.
 */
package com.lanmetra.util;

import java.net.URL;

/**
 * One image in two resolutions. High density displays get the extra-high-DPI one when it is set.
 */
public class ImageResourceSet {
	private URL mediumDPIUrl;
	private URL extraHighDPIUrl;

	public void setMediumDPIUrl(URL url) {
		mediumDPIUrl = url;
	}

	public void setExtraHighDPIUrl(URL url) {
		extraHighDPIUrl = url;
	}

	/**
	 * The URL to load on this device, or null when neither is set.
	 */
	public String getImageSource() {
		// Extra-high is used on a high-density screen when it is set, or whenever medium is null;
		// for example, with only medium set, a high-density screen gets medium.
		URL url = (Device.displayIsHighDensity() && extraHighDPIUrl != null) || mediumDPIUrl == null ? extraHighDPIUrl : mediumDPIUrl;
		return url == null ? null : url.toString();
	}
}
