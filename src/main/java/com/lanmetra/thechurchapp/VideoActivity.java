/*
 * Hands the intent's data URI to a VideoView with a MediaController and starts it; the prepared
 * and error listeners move the screen to the content or the error state.
 */
package com.lanmetra.thechurchapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.harvest.R;

/**
 * Streams the video at its data URI, with media controls.
 */
public class VideoActivity extends StatefulActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				showContent();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError(getString(R.string.error_content_is_unavailable));
				// Returning true keeps VideoView from showing its own error dialog.
				return true;
			}
		});
		videoView.setVideoURI(getIntent().getData());
		// start is called before preparation ends; VideoView begins playback once it is prepared.
		videoView.start();
	}
}
