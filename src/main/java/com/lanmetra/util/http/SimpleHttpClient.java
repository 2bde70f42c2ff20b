package com.lanmetra.util.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * A simple http client implementation. Provides methods for getting the bytes or writing
 * to a file stream of an executed http request, with a listener for the download progress.
 */
public class SimpleHttpClient extends DefaultHttpClient implements Serializable {

    /**
     * Each read fills at most 4096 bytes, and the listener is called at most once per read.
     */
    private static final int BUFFER_SIZE = 4096;
    private static final String TAG = "SimpleHttpClient";

    private SimpleHttpClientListener listener = null;
    private volatile boolean isCanceled = false;

    private Boolean isPost = false;
    private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();

    /**
     * An interface callback for handling the progress of a simple http request
     */
    public interface SimpleHttpClientListener {

        /**
         * Relays the download status of the request from the saved value of bytesDownloaded and
         * total bytes
         */
        public void onProgressChanged(long bytesDownloaded, long totalBytes);
    }

    /**
     * SimpleHttpClient Constructor
     */
    public SimpleHttpClient(SimpleHttpClientListener listener) {
        this.listener = listener;
    }

    public SimpleHttpClient() {
        this(null);
    }

    /**
     * Set the http method of the request to be preformed, default is false
     */
    public void setIsPost(Boolean isPost) {
        this.isPost = isPost;
    }

    /**
     * Add a parameter to the http post request
     */
    public void addPostParameter(NameValuePair parameter) {
        this.parameters.add(parameter);
    }

    /**
     * Set a header in a http request
     */
    public void setHeader(NameValuePair header) {
        // Headers accumulate in order, and duplicates are resolved when the request is built.
        this.headers.add(header);
    }

    /**
     * Uses the given headers list to set the header values of a HttpRequestBase object
     * 
     * @param httpRequest the request to set the headers on
     * @param theHeaders the headers to set
     * @return the same request
     */
    public HttpRequestBase setHeaders(HttpRequestBase httpRequest, List<NameValuePair> theHeaders) {
        for (int i = 0; i < theHeaders.size(); i++) {
            NameValuePair header = theHeaders.get(i);
            // setHeader replaces any earlier value with the same name. If "Accept" was added
            // twice, only the last value is sent.
            httpRequest.setHeader(header.getName(), header.getValue());
        }
        return httpRequest;
    }

    /**
     * Tells the request that it should terminate after the current buffering loop is completed
     */
    public void cancel() {
        // The flag is never reset, so every later download on this client also stops after its
        // first read.
        isCanceled = true;
    }

    /**
     * May throw NoSuchAlgorithmException, UnsupportedEncodingException, IOException. Returns a byte[]
     * of the http requests response
     */
    public byte[] getBytesFromHttpRequest(String url) throws NoSuchAlgorithmException,
        UnsupportedEncodingException, IOException {

        // The whole body is buffered in memory. Closing a ByteArrayOutputStream has no effect, so
        // toByteArray is still valid afterwards.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        writeHttpRequestToOutputStream(url, byteStream);

        byteStream.close();

        // return the bytes as byte[]
        return byteStream.toByteArray();
    }

    /**
     * Begins a http request in the calling thread and writes the results to a destination File
     * throws a NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public void writeHttpRequestToFile(String url, File destinationFile)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        // The file is created or truncated before the request is sent. After a failure or cancel
        // it keeps whatever was written, possibly nothing. The finally block always closes it.
        FileOutputStream fileStream = new FileOutputStream(destinationFile);
        try {
            writeHttpRequestToOutputStream(url, fileStream);
        }
        finally {
            fileStream.close();
        }
    }

    /**
     * Retrieves the Cookies currently set in the http client
     * @return List of cookies
     */
    public List<Cookie> getCookies() {
        CookieStore cookies = this.getCookieStore();
        return cookies.getCookies();
    }

    /**
     * @see org.apache.http.impl.client.AbstractHttpClient#createClientConnectionManager()
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // SingleClientConnManager holds one connection at a time. Only http on 80 and https on 443
        // are registered, so other schemes fail at execute.
        try {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            return new SingleClientConnManager(this.getParams(), registry);
        }
        catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Returns a HttpPost if the request is post, HttpGet if the request is get, throws
     * UnsupportedEncodingException.
     * 
     * @throws UnsupportedEncodingException
     */
    private HttpRequestBase getRequest(final String url)
        throws NoSuchAlgorithmException, UnsupportedEncodingException {

        HttpRequestBase request = null;
        // isPost is a Boolean, so setIsPost(null) makes this unboxing throw NullPointerException.
        if (isPost) {
            HttpPost httpPost = new HttpPost(url);

            // A POST with no parameters has no body. Parameters are sent as a UTF-8 form. A GET
            // ignores them entirely.
            if (parameters.size() > 0) {
                // add the parameters to the post request
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            }

            request = httpPost;
        }
        else {
            request = new HttpGet(url);
        }

        return request;
    }


    /**
     * Calls the onProgessChanged method of the implemented interface, if one has been set
     * 
     * @param current
     * @param total
     */
    private void updateListener(long current, long total) {
        if (listener != null) {
            listener.onProgressChanged(current, total);
        }
    }

    /**
     * Creates the http request from the global parameters and headers and calls the request.
     * Sets the headers of the request
     * Calls the updateListener method with the download progress
     * Writes the http response to the Output stream
     * 
     * @throws IOException
     * @throws ClientProtocolException
     * @throws UnsupportedEncodingException
     */
    private void writeHttpRequestToOutputStream(String url, OutputStream outputStream)
        throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

        // create a request
        HttpRequestBase request = getRequest(url);

        // set the headers within the request
        request = setHeaders(request, headers);

        // execute the request
        HttpResponse response = execute(request);

        // create input stream to read from HttpResponce
        HttpEntity httpEntity = response.getEntity();

        InputStream instream = httpEntity.getContent();

        int bytesRead = 0;
        long bytesLoadedIntoBuffer = 0;

        byte[] buffer = new byte[BUFFER_SIZE];
        // Returns -1 when the length is unknown, so listeners can receive -1 as the total.
        long total = httpEntity.getContentLength();

        // while bytesRead > 0 still has stuff to read
        while ((bytesRead = instream.read(buffer)) > 0) {

            // if the request has been canceled, exit the loop with what has currently been
            // downloaded
            if (isCanceled) {
                break;
            }

            // write buffered stream
            outputStream.write(buffer, 0, bytesRead);
            // Flushing each chunk lets a destination file grow as data arrives.
            outputStream.flush();

            // count the bytes written so far
            bytesLoadedIntoBuffer += bytesRead;

            // update the percentage of the loading in the requesting class
            updateListener(bytesLoadedIntoBuffer, total);
        }

        // close the stream
        instream.close();
    }

}
