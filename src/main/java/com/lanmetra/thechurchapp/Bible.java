/*
 * Reads and writes the chosen translation as two string preferences; getCurrent builds a snapshot
 * from them, and select updates the object and the stored pair together.
 */
package com.lanmetra.thechurchapp;

import android.content.SharedPreferences;

/**
 * The Bible the user reads: the translation's version code and language code, kept in the
 * shared preferences.
 */
public class Bible {
	private static final String VERSION_KEY = "bible_version";
	private static final String LANGUAGE_KEY = "bible_language";

	public String version;
	public String language;

	public static Bible getCurrent() {
		SharedPreferences preferences = TheChurchApp.getSharedPreferences();
		Bible bible = new Bible();
		bible.version = preferences.getString(VERSION_KEY, "");
		bible.language = preferences.getString(LANGUAGE_KEY, "");
		return bible;
	}

	/**
	 * Makes the translation this Bible, and the current one.
	 */
	public void select(BibleTranslation translation) {
		version = translation.versionCode;
		language = translation.languageCode;
		// commit writes synchronously, so a later getCurrent already sees the new pair.
		TheChurchApp.getSharedPreferences().edit().putString(VERSION_KEY, version).putString(LANGUAGE_KEY, language).commit();
	}
}
