/*
 * Callback for a tapped translation row; BibleTranslationActivity makes that translation current.
 */
package com.lanmetra.thechurchapp;

public interface BibleMenuItemAdapterClick {
	void onItemClick(BibleTranslation translation);
}
