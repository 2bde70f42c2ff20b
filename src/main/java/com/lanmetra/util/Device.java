/*
 * Reports whether the screen density is at least DENSITY_HIGH, read through AppUtil's context.
 */
package com.lanmetra.util;

import android.util.DisplayMetrics;

public class Device {

	public static boolean displayIsHighDensity() {
		return AppUtil.getContext().getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}
}
