package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.harvest.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class MediaScreensTest extends ServedTest {

	@Test
	public void aStreamPlaysInTheVideoView() throws HandlerException {
		VideoActivity video = open(VideoActivity.class, "rtsp", "rtsp://media.example/live");
		ShadowVideoView view = Shadow.extract((VideoView) video.findViewById(R.id.video_view));
		assertEquals("rtsp://media.example/live", view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
	}

	@Test
	public void audioStartsAtOnceAndTheButtonPausesIt() throws HandlerException {
		String sermon = FEEDS + "sermon1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(sermon)),
				new ShadowMediaPlayer.MediaInfo(60000, 10));
		NowPlayingActivity player = open(NowPlayingActivity.class, "audio", sermon);
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		Button toggle = (Button) player.findViewById(R.id.now_playing_toggle);
		assertEquals(player.getString(R.string.pause), toggle.getText());
		toggle.performClick();
		assertEquals(player.getString(R.string.play), toggle.getText());
	}

	@Test
	public void aPdfIsDownloadedThenHandedToAViewer() throws Exception {
		final PDFActivity pdf = open(PDFActivity.class, "pdf", FEEDS + "bulletin.pdf");
		waitUntil(() -> pdf.getViewState() != StatefulActivity.STATE_LOADING);
		Intent viewer = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		byte[] file = Files.readAllBytes(new File(viewer.getData().getPath()).toPath());
		assertTrue(new String(file, "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void aFailedPdfDownloadShowsAnErrorAndNoViewer() throws Exception {
		final PDFActivity pdf = open(PDFActivity.class, "pdf", "http://offline.example/bulletin.pdf");
		waitUntil(() -> pdf.getViewState() != StatefulActivity.STATE_LOADING);
		assertEquals(StatefulActivity.STATE_ERROR, pdf.getViewState());
		assertNull(shadowOf(pdf).getNextStartedActivity());
	}
}
