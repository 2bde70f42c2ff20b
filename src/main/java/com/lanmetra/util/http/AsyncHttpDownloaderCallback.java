/*
 * Callback base for an HTTP download. Subclasses must handle the bytes and errors; the file-done,
 * progress and cancel hooks do nothing unless overridden.
 */
package com.lanmetra.util.http;

/**
 * Receives the outcome of an AsyncHttpDownloader. Callers implement the bytes and the error
 * callbacks; a file download, the progress and a cancel are optional.
 */
public abstract class AsyncHttpDownloaderCallback {

	public abstract void Handle(byte[] result);

	public abstract void HandleException(Exception exception);

	/**
	 * Called when a download into a file has finished.
	 */
	public void Handle() {
	}

	public void HandleProgressChanged(long current, long length) {
	}

	public void HandleCancelComplete() {
	}
}
