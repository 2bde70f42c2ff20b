/*
 * Single-method callback that reports where a redirect chain ends.
 */
package com.lanmetra.util.http;

import android.net.Uri;

/**
 * Receives the last location of a redirect chain, or null when it could not be resolved.
 */
public interface HttpRedirectResolverCallback {
	void UriResolved(Uri uri);
}
