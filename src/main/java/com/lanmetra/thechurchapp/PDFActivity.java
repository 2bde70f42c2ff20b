/*
 * Downloads the intent's data URI into a file in the app's external files directory, named after
 * the URI's last path segment, while progress callbacks update a bar through runOnUiThread. When
 * the download completes, openPdf passes the file to another app with an ACTION_VIEW intent;
 * failures at either stage end in the error state.
 */
package com.lanmetra.thechurchapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.File;

/**
 * Downloads a PDF into a file, showing the progress, then hands it to the device's PDF viewer.
 */
public class PDFActivity extends StatefulActivity {
	private static final String TAG = "PDFActivity";

	private ProgressBar progressBar;
	private File file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf);
		progressBar = (ProgressBar) findViewById(R.id.pdf_progress);

		Uri data = getIntent().getData();
		String name = data.getLastPathSegment();
		// With no last path segment, as for a bare host URI, the fixed name "document.pdf" is
		// used.
		file = new File(getExternalFilesDir(null), name == null ? "document.pdf" : name);

		new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
			@Override
			public void Handle(byte[] result) {
			}

			@Override
			public void Handle() {
				openPdf();
			}

			@Override
			public void HandleProgressChanged(final long current, final long length) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A length of 0 or less means the total size is unknown, so the bar turns
						// indeterminate instead of showing a fraction.
						progressBar.setIndeterminate(length <= 0);
						progressBar.setMax((int) length);
						progressBar.setProgress((int) current);
					}
				});
			}

			@Override
			public void HandleException(Exception exception) {
				Log.e(TAG, "PDF download failed: " + exception.toString());
				showError(getString(R.string.error_content_is_unavailable));
			}
		}).executeWithRedirectResolution(this, data.toString(), file);
	}

	private void openPdf() {
		showContent();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles PDFs: this is reported as an error.
			showError(getString(R.string.error_content_is_unavailable));
		}
	}
}
