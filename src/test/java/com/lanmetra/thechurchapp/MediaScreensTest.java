/*
 * Tests the screens that play or hand off media: an RTSP stream in VideoActivity, audio in
 * NowPlayingActivity, and PDF downloads in PDFActivity, plus FileUtil.localFileFromUrl writing to
 * private storage. Most tests load from FEEDS; the redirect and timeout tests start a JDK
 * HttpServer of their own through serve, which stopServer shuts after each test. viewedFile is the
 * shared ending of the PDF tests: it waits out the loading state, checks the viewer intent, and
 * reads back the downloaded file.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Button;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.harvest.R;
import com.lanmetra.util.FileUtil;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class MediaScreensTest extends ServedTest {

	private HttpServer server;

	@After
	public void stopServer() {
		// server stays null in tests that never call serve. stop(0) returns without waiting for
		// open exchanges.
		if (server != null) server.stop(0);
	}

	/**
	 * Starts a server of the test's own on a free port and returns its base url.
	 */
	private String serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Waits for the download and returns the text of the file handed to the PDF viewer.
	 */
	private static String viewedFile(final PDFActivity pdf) throws IOException {
		waitUntil(() -> pdf.getViewState() != StatefulActivity.STATE_LOADING);
		Intent viewer = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// ISO-8859-1 maps each byte to one char, so binary PDF content decodes without error and
		// the "%PDF" prefix check still works.
		return new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "ISO-8859-1");
	}

	@Test
	public void aStreamPlaysInTheVideoView() throws HandlerException {
		VideoActivity video = open(VideoActivity.class, "rtsp", "rtsp://media.example/live");
		// Shadow.extract gives Robolectric's record of the VideoView, which stores the URI that
		// was set and whether start was called.
		ShadowVideoView view = Shadow.extract((VideoView) video.findViewById(R.id.video_view));
		assertEquals("rtsp://media.example/live", view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
	}

	@Test
	public void audioStartsAtOnceAndTheButtonPausesIt() throws HandlerException {
		String sermon = FEEDS + "sermon1.mp3";
		// The player needs media info registered for this exact data source: a 60000 ms duration
		// and a 10 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(sermon)),
				new ShadowMediaPlayer.MediaInfo(60000, 10));
		NowPlayingActivity player = open(NowPlayingActivity.class, "audio", sermon);
		// Idling the main looper 10 ms covers the preparation delay, so playback has started and
		// the button reads pause.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
		Button toggle = (Button) player.findViewById(R.id.now_playing_toggle);
		assertEquals(player.getString(R.string.pause), toggle.getText());
		toggle.performClick();
		assertEquals(player.getString(R.string.play), toggle.getText());
	}

	@Test
	public void aPdfIsDownloadedThenHandedToAViewer() throws Exception {
		assertTrue(viewedFile(open(PDFActivity.class, "pdf", FEEDS + "bulletin.pdf")).startsWith("%PDF"));
	}

	@Test
	public void aRedirectOnAnotherPortStaysOnThatPort() throws Exception {
		String base = serve(exchange -> {
			// A request for old.pdf gets a 302 with a relative Location, and other GETs get the
			// PDF header as a chunked body (length 0). Anything else, such as HEAD, gets headers
			// only (length -1). The test passes only if the relative location is resolved against
			// this server's own port.
			boolean moved = exchange.getRequestURI().getPath().equals("/old.pdf");
			boolean body = !moved && exchange.getRequestMethod().equals("GET");
			if (moved) exchange.getResponseHeaders().set("Location", "/bulletin.pdf");
			exchange.sendResponseHeaders(moved ? 302 : 200, body ? 0 : -1);
			if (body) exchange.getResponseBody().write("%PDF-1.4".getBytes());
			exchange.close();
		});
		assertTrue(viewedFile(open(PDFActivity.class, "pdf", base + "/old.pdf")).startsWith("%PDF"));
	}

	@Test
	public void aPdfServerThatDoesNotAnswerInTimeShowsAnError() throws Exception {
		// asked completes when the request reaches the server; answer holds the handler thread
		// until the test releases it.
		final CompletableFuture<Void> asked = new CompletableFuture<>(), answer = new CompletableFuture<>();
		String base = serve(exchange -> {
			asked.complete(null);
			answer.join();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		final PDFActivity pdf = open(PDFActivity.class, "pdf", base + "/bulletin.pdf");
		// The test waits for the request to arrive first, so the clock is advanced while the
		// download is really in progress.
		asked.get(30, TimeUnit.SECONDS);
		// Advances the main looper ten seconds while the server is still holding its reply, which
		// the test expects to exceed the download's time limit.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// Releasing the handler lets the late reply go out; the screen must still end in
		// STATE_ERROR.
		answer.complete(null);
		waitUntil(() -> pdf.getViewState() != StatefulActivity.STATE_LOADING);
		assertEquals(StatefulActivity.STATE_ERROR, pdf.getViewState());
	}

	@Test
	public void aFileSavedInPrivateStorageIsWrittenOnNewerPlatforms() throws Exception {
		// Setting targetSdkVersion to N makes the app behave as on a newer platform; the file is
		// then expected under the app's private files directory.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		assertTrue(FileUtil.localFileFromUrl(FEEDS + "bulletin.pdf", "bulletin.pdf", null));
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("bulletin.pdf");
		assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
	}

	@Test
	public void aFailedPdfDownloadShowsAnErrorAndNoViewer() throws Exception {
		// The host does not answer, so the download fails; the screen must show the error and
		// start no viewer.
		final PDFActivity pdf = open(PDFActivity.class, "pdf", "http://offline.example/bulletin.pdf");
		waitUntil(() -> pdf.getViewState() != StatefulActivity.STATE_LOADING);
		assertEquals(StatefulActivity.STATE_ERROR, pdf.getViewState());
		assertNull(shadowOf(pdf).getNextStartedActivity());
	}
}
