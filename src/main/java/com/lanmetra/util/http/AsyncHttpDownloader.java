package com.lanmetra.util.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An AsyncTask class for retrieving the bytes of an
 * an http address.
 * 
 */
public class AsyncHttpDownloader extends AsyncTask<String, Boolean, byte[]>
    implements SimpleHttpClient.SimpleHttpClientListener {

    private final AsyncHttpDownloaderCallback handler;
    private Boolean isPost;
    private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();
    private Throwable raisedException = null;
    private File destinationFile = null;
    private SimpleHttpClient httpClient = null;
    private boolean wasCanceled = false;

    /**
     * Constructor for the object
     * 
     * @param theHandler
     *            allows for async communication and relaying of retrieved data
     */
    public AsyncHttpDownloader(AsyncHttpDownloaderCallback theHandler) {
        this.handler = theHandler;
        this.Reset();
    }

    /**
     * Sets the value for whether or not the request is a post, default is false
     * 
     * @param isPost
     *            indicates whether or not the request is a post
     */
    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * Adds a post parameter to the request
     * 
     * @param parameter
     *            a parameter for the post request
     */
    public void AddPostParameter(BasicNameValuePair parameter) {
        this.parameters.add(parameter);
    }

    /**
     * Adds a header to the request
     * 
     * @param header
     *            a header for the request
     */
    public void SetHeader(BasicNameValuePair header) {
        this.headers.add(header);
    }

    /**
     * AsyncTask.cancel is not called, so onPostExecute still runs and can report
     * HandleCancelComplete. Before httpClient is assigned, only the flag is set and the transfer
     * stops after its first read.
     */
    public void cancel() {
        wasCanceled = true;
        if (httpClient != null) {
            httpClient.cancel();
        }
    }

    /**
     * Resolves all redirects from the url and then immediately begins a download
     * 
     * @param context
     * @param url
     * @return this object for chaining
     */
    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url) {
        resolveUrlRedirects(context, url, new HttpRedirectResolverCallback() {
            @Override
            public void UriResolved(Uri uri) {
                // Runs from the resolver's onPostExecute. An AsyncTask executes only once, so each
                // instance supports one executeWithRedirectResolution call. A url that could not be
                // resolved (null) is reported as the download's failure.
                if (uri == null) {
                    handler.HandleException(new Exception("Could not resolve " + url));
                }
                else {
                    execute(uri.toString());
                }
            }
        });
        return this;
    }

    /**
     * Resolves all redirects from the url and then immediately begins a download
     * And writes the response to a file specified by the destination file.
     * 
     * @param context
     * @param url
     * @param destinationFile
     * @return this object for chaining
     */
    public AsyncHttpDownloader executeWithRedirectResolution(Context context, String url,
        File destinationFile) {
        // Set before resolution starts because doInBackground reads it to choose between file and
        // memory mode.
        this.destinationFile = destinationFile;

        return executeWithRedirectResolution(context, url);
    }

    @Override
    public void onProgressChanged(long current, long length) {
        handler.HandleProgressChanged(current, length);
    }

    /**
     * Resets the objects members to their default values
     */
    private void Reset() {
        isPost = false;
        raisedException = null;
    }

    /**
     * Downloads the contents of the given url in the background
     * 
     * @param stringURL
     *            url to be retrieved
     */
    @Override
    protected byte[] doInBackground(String... stringURL) {
        byte[] responseValue = null;

        try {

            responseValue = getBinaryHttpRequestContents(stringURL[0]);
        }
        // avoid any out of memory related errors
        catch (OutOfMemoryError oome) {
            raisedException = oome;
        }
        catch (Exception ex) {
            raisedException = ex;
        }

        return responseValue;
    }

    @Override
    protected void onPostExecute(byte[] response) {
        // Cancellation takes precedence, so a canceled download never delivers its bytes. An
        // exception recorded before the cancel is still reported below.
        if (wasCanceled) {
            handler.HandleCancelComplete();
        }
        else {
            // In file mode the bytes go to destinationFile and doInBackground returns null, so the
            // no-argument Handle() is called unless the download failed. In memory mode a null
            // response calls neither Handle overload.
            if (destinationFile != null && response == null && raisedException == null) {
                handler.Handle();
            }
            else if (response != null) {
                handler.Handle(response);
            }
        }

        if (raisedException != null) {
            // Wrapping lets a Throwable such as OutOfMemoryError reach a callback that accepts
            // only Exception.
            Exception exception = new Exception(raisedException);
            handler.HandleException(exception);
        }
    }

    private byte[] getBinaryHttpRequestContents(String url) throws NoSuchAlgorithmException,
        UnsupportedEncodingException, IOException {

        httpClient = new SimpleHttpClient(this);
        httpClient.setIsPost(isPost);

        for (int i = 0; i < parameters.size(); i++) {
            httpClient.addPostParameter(parameters.get(i));
        }
        for (int i = 0; i < headers.size(); i++) {
            httpClient.setHeader(headers.get(i));
        }

        byte[] result = null;

        if (destinationFile != null) {
            httpClient.writeHttpRequestToFile(url, destinationFile);
        }
        else {
            result = httpClient.getBytesFromHttpRequest(url);
        }

        return result;
    }

    private void resolveUrlRedirects(Context context, final String url,
        final HttpRedirectResolverCallback callback) {
        // The WebView is created only to read the platform's default user agent, and destroyed
        // once it is read. The redirect probes then send that value.
        final WebView webView = new WebView(context);
        final String userAgentString = webView.getSettings().getUserAgentString();
        webView.destroy();

        HttpRedirectResolver resolver = new HttpRedirectResolver(userAgentString, callback);
        resolver.execute(Uri.parse(url));
    }
}
