/*
 * Fills a list of Bible language groups, where each row shows a language name above a nested list
 * of that language's translations, one sub-row per translation. The BibleMenuItemAdapter
 * superclass calls setupReusableView for each group row. That method clears the nested container
 * and rebuilds it one translation at a time through addTranslationToContainer. Tapping a
 * translation name passes that translation to the optional BibleMenuItemAdapterClick callback, and
 * each sub-row's indicator is set from the translation's codes compared against the shared bible
 * field.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

public class BibleVersionAdapter extends BibleMenuItemAdapter<BibleVersion> {
	private static final int TRANSLATION_LAYOUT = R.layout.bible_translation_row;

	/**
	 * Optional; the four-argument constructor leaves it null, and then taps on translation names
	 * do nothing.
	 */
	private BibleMenuItemAdapterClick bibleMenuItemAdapterClick;

	public BibleVersionAdapter(Context context, int rowViewResourceId, List<BibleVersion> listItems, Bible bible) {
		this(context, rowViewResourceId, listItems, bible, null);
	}

	public BibleVersionAdapter(Context context, int rowViewResourceId, List<BibleVersion> listItems, Bible bible, BibleMenuItemAdapterClick bibleMenuItemAdapterClick) {
		super(context, rowViewResourceId, listItems, bible);
		this.bibleMenuItemAdapterClick = bibleMenuItemAdapterClick;
	}

	@Override
	protected void setupReusableView(int position, View reusableView, BibleVersion version) {
		TextView headerName = (TextView) reusableView.findViewById(R.id.bible_translation_header_name);
		ViewGroup translationRows = (ViewGroup) reusableView.findViewById(R.id.bible_translation_rows);
		// The group row view is recycled, so without clearing first, translations from the group
		// that last used this view would remain in the container.
		translationRows.removeAllViews();

		headerName.setText(version.language.languageName);

		Log.d("BibleVersionAdapter", version.language.languageCode + " has " + version.translations.size() + " versions");
		for (int i = 0; i < version.translations.size(); i++) {
			addTranslationToContainer(translationRows, version.translations.get(i));
		}
	}

	private void addTranslationToContainer(ViewGroup translationRows, BibleTranslation translation) {
		View rowView = getReusableTranslationView(translationRows);

		TextView nameText = (TextView) rowView.findViewById(R.id.bible_translation_name);
		nameText.setText(translation.versionName);
		nameText.setOnClickListener(getOnClickListener(translation));

		ImageView indicatorView = (ImageView) rowView.findViewById(R.id.bible_translation_current);

		// Both strings are version code followed by language code, e.g. versionCode "X" with
		// languageCode "en" gives "Xen", passed together with the current bible's version plus
		// language in the same order.
		setRowIndicator(indicatorView, (translation.versionCode + translation.languageCode), (bible.version + bible.language));

	}

	private View getReusableTranslationView(ViewGroup translationRows) {
		// Looks for a child whose id equals the layout resource id; a new row is inflated and
		// appended only when none is found.
		View reusableView = translationRows.findViewById(TRANSLATION_LAYOUT);

		if (reusableView == null) {
			reusableView = ViewUtil.inflate(TRANSLATION_LAYOUT, null, context);
			translationRows.addView(reusableView);
		}

		return reusableView;
	}

	private View.OnClickListener getOnClickListener(final BibleTranslation translation) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bibleMenuItemAdapterClick != null) {
					Log.d("BibleVersionAdapter", "Translation Clicked: " + translation.toString());
					bibleMenuItemAdapterClick.onItemClick(translation);
				}
			}
			
		};
	}

}
