/*
 * A language entry from the translation feed: its code and display name.
 */
package com.lanmetra.thechurchapp;

public class BibleLanguage {
	public String languageCode;
	public String languageName;
}
