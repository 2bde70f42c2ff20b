/*
 * Subclasses call showContent or showError when loading ends; the state field only records the
 * outcome, and showError also shows the message as a toast. onCreate reads the extras that the
 * handler put in the intent: the handler type, the subtab flag and a title.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;

import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LangUtil;

/**
 * Base of the app's screens: it reads the handler extras, keeps the view state (loading, content
 * or error) and gives access to the title bar and the app's image loader.
 */
public class StatefulActivity extends Activity {
	public static final int STATE_LOADING = 0, STATE_CONTENT = 1, STATE_ERROR = 2;

	private HandlerType handlerType = HandlerType.Undefined;
	private boolean childOfSubtabs;
	private int viewState = STATE_LOADING;
	private TitleBar titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new TitleBar(this);
		Bundle extras = getIntent().getExtras();
		// Launched without extras, the screen keeps the Undefined type, no subtab flag and its
		// default title.
		if (extras == null) return;

		String handler = extras.getString("handler");
		// valueOf throws for a string that names no HandlerType constant.
		if (handler != null) handlerType = HandlerType.valueOf(handler);
		childOfSubtabs = extras.getBoolean("subtab");

		String title = extras.getString("altTitle");
		// altTitle wins when it is not blank; otherwise title is used, and a blank result leaves
		// the activity's title unchanged.
		if (LangUtil.isBlank(title)) title = extras.getString("title");
		if (LangUtil.isNotBlank(title)) titleBar.setTitle(title);
	}

	public HandlerType getHandlerType() {
		return handlerType;
	}

	public boolean isChildOfSubtabs() {
		return childOfSubtabs;
	}

	/**
	 * STATE_LOADING, STATE_CONTENT, or STATE_ERROR (2) after an error.
	 */
	public int getViewState() {
		return viewState;
	}

	public void showContent() {
		viewState = STATE_CONTENT;
	}

	public void showError(String message) {
		viewState = STATE_ERROR;
		AppUtil.showToast(this, message);
	}

	public TitleBar getTitleBar() {
		return titleBar;
	}

	public ImageLoader getImageLoader() {
		return ((TheChurchApp) getApplication()).getImageLoader();
	}

	/**
	 * Called once the content is loaded, for subclasses to set up what depends on it.
	 */
	protected void configureContentForDisplay() {
	}
}
