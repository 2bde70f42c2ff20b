/*
 * Follows a URL's redirect chain on a background thread by sending HEAD requests that have
 * automatic redirects turned off, and reads each Location header until no further redirect is
 * given. The final URI, or null on error, timeout or cancellation, is handed to the callback in
 * onPostExecute. A timeout posted when resolution starts cancels the task after ten seconds if it
 * has not finished. executeSynchronously runs the same loop on the calling thread and returns its
 * result directly.
 */
package com.lanmetra.util.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {

    private static final String TAG = "HttpRedirectResolver";
    private static final int TIMEOUT_MILLIS = 10_000;

    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String LOCATION_HEADER = "location";

    public static final String RTSP_PROTOCOL = "rtsp";
    public static final int RTSP_PORT = 554;

    private final DefaultHttpClient mClient;
    private final HttpRedirectResolverCallback mHandler;
    private final String mUserAgent;
    private Runnable mTimeoutRunnable;
    /**
     * A Handler made with no arguments uses the looper of the thread that constructs this object,
     * so the timeout runs on that thread.
     */
    private Handler mTimeoutHandler = new Handler();
    private boolean mHasResolved = false;

    public HttpRedirectResolver(String userAgent, HttpRedirectResolverCallback handler) {
        mHandler = handler;

        Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
        mUserAgent = userAgent;

        //Initialize the http client
        mClient = new DefaultHttpClient();

        //Allow for rtsp connections to be made
	    Scheme scheme = new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT);

        // Registering the rtsp scheme lets the client accept rtsp URIs, though getRedirectLocation
        // stops at an rtsp URI before any request is sent.
        mClient.getConnectionManager().getSchemeRegistry().register(scheme);
    }

    public HttpRedirectResolver(String userAgent) {
        this(userAgent, null);
    }

    public Uri executeSynchronously(Uri uri) {
        Uri resolvedUri = resolveUri(uri);
        Log.d(TAG, "Url resolved to: " + resolvedUri);

        return resolvedUri;
    }

    @Override
    protected Uri doInBackground(Uri... params) {
        // An execute call with no URI gives the callback null, and passing more than one URI
        // throws.
        if (params.length == 0) {
            return null;
        }
        else if (params.length > 1) {
            throw new IllegalStateException("only one uri can be processed at a time");
        }

        return resolveUri(params[0]);
    }

    @Override
    protected void onPostExecute(Uri resolvedUri) {
        Log.d(TAG, "Url resolved to: " + resolvedUri);

        if (mHandler != null) {
            mHandler.UriResolved(resolvedUri);
        }
    }

    @Override
    protected void onCancelled(Uri resolvedUri) {
        // Sending null through onPostExecute means a timed-out or cancelled task still calls the
        // callback once.
        onPostExecute(null);
    }

    private Runnable getTimeoutRunnable() {
        return new Runnable() {

            @Override
            public void run() {
                if (!mHasResolved) {
                    Log.d(TAG, "Attempting to resolve the url redirect took to long");

                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, which
                    // gives the callback null.
                    cancel(true);
                }
            }
        };
    }

    private Uri resolveUri(Uri uri) {

        Log.d(TAG, "resolving uri: " + uri);

        // The flag and the timeout are reset on each call, so the ten seconds count from the start
        // of this resolution.
        mHasResolved = false;
        mTimeoutRunnable = getTimeoutRunnable();

        mTimeoutHandler.postDelayed(mTimeoutRunnable, TIMEOUT_MILLIS);

        // resolvedUri keeps the last non-null URI. A URI with no redirect is therefore returned
        // unchanged.
        Uri resolvedUri = uri;

        //try to get redirects from the url
        while (uri != null) {

            //if the task was cancelled, then don't return a result
            if (isCancelled()) {
                return null;
            }

            try {
                uri = getRedirectLocation(uri);
            }
            catch (Exception e) {
                Log.e(TAG, "could not get redirect for uri: " + uri, e);
                // Any failure, including a URI with no scheme, gives null instead of the partly
                // resolved URI.
                return null;
            }

            if (uri != null) {
                Log.d(TAG, "found redirect: " + uri);

                resolvedUri = uri;
            }
        }

        // Setting this flag first means a timeout that fires afterwards does nothing.
        mHasResolved = true;

        //If the task was cancelled, then wipe the resolved uri before exiting
        if (isCancelled()) {
            resolvedUri = null;
        }

        return resolvedUri;
    }

    private Header getHeader(HttpHead headerRequest) {
        try {
            HttpResponse response = mClient.execute(headerRequest);
            return response.getFirstHeader(LOCATION_HEADER);
        }
        catch (Exception e) {
            // A failed HEAD request is treated as "no redirect", so the chain ends at the current
            // URI and is not reported as an error.
            Log.e(TAG, e.toString());
            return null;
        }

    }

    private Uri getRedirectLocation(final Uri uri) throws URISyntaxException, IOException {
        if (uri.getScheme().equals(RTSP_PROTOCOL)) {
            return null;
        }

        final HttpHead header = new HttpHead(uri.toString());
        if (mUserAgent != null) {
            header.setHeader(USER_AGENT_HEADER, mUserAgent);
        }
        // With redirects off, the 3xx response itself is returned, so its Location header can be
        // read.
        HttpClientParams.setRedirecting(header.getParams(), false);
        final Header redirectLocation = getHeader(header);

        final String baseUrl = getBaseUrl(uri);

        final String absoluteRedirectUrl = getAbsoluteUrl(uri, baseUrl, redirectLocation);

        return absoluteRedirectUrl != null ? Uri.parse(absoluteRedirectUrl) : null;
    }

    private String getAbsoluteUrl(final Uri uri, final String baseUrl, final Header redirectLocation) {
        if (redirectLocation == null || baseUrl.endsWith(redirectLocation.getValue())) {
            return null;
        }

        final String redirectUrl = redirectLocation.getValue();
        if (baseUrl.endsWith(redirectUrl)) {
            return null;
        }

        if (redirectUrl.startsWith("/")) {
            return baseUrl + redirectUrl;
        }
        else if (Uri.parse(redirectUrl).getScheme() == null) {
            return URI.create(uri.toString()).resolve(redirectUrl).toString();
        }
        else {
            return redirectUrl;
        }
    }

    private String getBaseUrl(final Uri uri) {
        return String.format("%s://%s%s", uri.getScheme(), uri.getHost(), uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }

}
