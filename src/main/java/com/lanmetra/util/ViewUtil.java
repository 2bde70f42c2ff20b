/*
 * Static helpers for view visibility, layout inflation and unit conversion. The visibility helpers
 * ignore null views and hide with GONE, so a hidden view takes no layout space.
 */
package com.lanmetra.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtil
{
	public static void hideConditionally(View view, boolean hideConditions)
	{
		showConditionally(view, !hideConditions);
	}
	
	public static void showConditionally(View view, boolean showConditions)
	{
		if (view != null)
		{
			if (showConditions)
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * With a non-null root the inflated layout is attached to root and root is returned; with
	 * null, the new view itself is returned.
	 */
	public static View inflate(int resource, ViewGroup root, Context context)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(resource, root);
	}
	
	/**
	 * Uses the app-wide context from AppUtil; the cast truncates, so 1.5 dip at density 1.5 gives
	 * 2.25 and then 2.
	 */
	public static int pixelsFromDIP(double dip)
	{
		Context context = AppUtil.getContext();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Unlike dip this also applies the user's font scale: 10 sp at density 2.0 and font scale 1.5
	 * gives 30 px.
	 */
	public static int pixelsFromSP(double sp)
	{
		Context context = AppUtil.getContext();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)sp, context.getResources().getDisplayMetrics());
	}

	public static float getDimensionInSP(Context context, int dimenResource)
	{
		// Divides pixels by the scaled density, the display density times the font scale: 48 px at
		// density 2.0 and font scale 1.0 gives 24.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		float pixels = context.getResources().getDimension(dimenResource);
		return pixels / scale;
	}
	
	
}
