/*
 * Creates a MediaPlayer for the intent's data URI and prepares it in the background; the prepared
 * callback shows the content, enables the toggle button and may start playback, while any error
 * ends in the error state.
 */
package com.lanmetra.thechurchapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanmetra.thechurchapp.harvest.R;

import java.io.IOException;

/**
 * Plays the audio at its data URI, with a play and pause button. It starts at once when the
 * "autoPlay" extra is set.
 */
public class NowPlayingActivity extends StatefulActivity {

	private MediaPlayer player;
	private Button toggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.now_playing);

		toggle = (Button) findViewById(R.id.now_playing_toggle);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});

		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				showContent();
				toggle.setEnabled(true);
				if (getIntent().getBooleanExtra("autoPlay", false)) {
					togglePlayback();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError(getString(R.string.error_content_is_unavailable));
				// Returning true marks the error as handled, so the player does not also call a
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(this, getIntent().getData());
			// prepareAsync returns at once; the listeners are set above it, so no callback can be
			// missed.
			player.prepareAsync();
		} catch (IOException e) {
			showError(getString(R.string.error_content_is_unavailable));
		}
	}

	private void togglePlayback() {
		if (player.isPlaying()) {
			player.pause();
			toggle.setText(R.string.play);
		} else {
			player.start();
			toggle.setText(R.string.pause);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player's resources when the screen is destroyed; the player can't be used
		// after this.
		player.release();
	}
}
