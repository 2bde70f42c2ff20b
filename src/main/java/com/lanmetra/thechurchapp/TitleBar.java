/*
 * Wraps an activity's title and action bar; setVisibility shows the bar only for View.VISIBLE and
 * hides it for INVISIBLE and GONE alike.
 */
package com.lanmetra.thechurchapp;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * The title and action bar of one activity. An activity inside a tab has no action bar of its
 * own: then only its title changes.
 */
public class TitleBar {
	private final Activity activity;

	public TitleBar(Activity activity) {
		this.activity = activity;
	}

	public String getTitle() {
		CharSequence title = activity.getTitle();
		return title == null ? null : title.toString();
	}

	public void setTitle(String title) {
		activity.setTitle(title);
	}

	public void setVisibility(int visibility) {
		ActionBar actionBar = activity.getActionBar();
		// getActionBar returns null when the window has no action bar, and then nothing is done.
		if (actionBar == null) return;
		if (visibility == View.VISIBLE) actionBar.show();
		else actionBar.hide();
	}
}
