/*
 * One translation from the feed; toString gives, for name X, code Y and language Z, the text "X
 * (Y, Z)".
 */
package com.lanmetra.thechurchapp;

public class BibleTranslation {
	public String versionName;
	public String versionCode;
	public String languageCode;

	@Override
	public String toString() {
		return versionName + " (" + versionCode + ", " + languageCode + ")";
	}
}
