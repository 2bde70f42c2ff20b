/*
 * Groups the translations of one language; both fields start non-null so the parser can fill them
 * directly.
 */
package com.lanmetra.thechurchapp;

import java.util.ArrayList;
import java.util.List;

/**
 * One language and the translations that the Bible has in it.
 */
public class BibleVersion {
	public BibleLanguage language = new BibleLanguage();
	public List<BibleTranslation> translations = new ArrayList<BibleTranslation>();
}
