/*
 * Sends HTTP POST and GET requests and returns the response body as a String, or null when
 * anything throws. Two styles sit side by side. The Apache HttpClient methods are executeHttpPost,
 * which sends form parameters, and executeHttpGetold, which uses a lazily built shared client. The
 * URLConnection methods, excuteHttpPost with a raw body and executeHttpGet, also return null for
 * any status other than 200. Those two choose their HTTPS branch by the literal "https:" prefix,
 * and only that branch gets a fresh TLS socket factory and 7-second timeouts. The static
 * mHttpClient is the only shared state, and only executeHttpGetold reads it.
 */
package com.selnelix.ventus.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CustomHttpClient {

    /**
     * The time it takes for our client to timeout
     */
    public static final int HTTP_TIMEOUT = 8 * 1000; // milliseconds

    /**
     * Single instance of our HttpClient
     */
    private static HttpClient mHttpClient;

    /**
     * Get our single instance of our HttpClient object.
     *
     * @return an HttpClient object with connection parameters set
     */
    private static HttpClient getHttpClient() {
        // The client is built on the first call and reused afterwards, so the timeouts below are
        // set once; executeHttpGetold is the only caller.
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            final HttpParams params = mHttpClient.getParams();
            // The connection timeout bounds opening the socket, the socket timeout bounds each
            // wait for data, and the connection-manager timeout bounds waiting for a pooled
            // connection, each 8000 ms.
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
            ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
        }
        return mHttpClient;
    }

    /**
     * Performs an HTTP Post request to the specified url with the specified parameters.
     *
     * @param url            The web address to post the request to
     * @param postParameters The parameters to send via the request
     * @return The result of the request
     */
    public static String executeHttpPost(String url, ArrayList<NameValuePair> postParameters) {
        // This stays null if any step throws, so callers must check for null.
        String result = null;
        try {
            // A new client is made for each call, so HTTP_TIMEOUT does not apply here and the
            // library's default timeouts are used.
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);

            // Encodes the pairs as an application/x-www-form-urlencoded body, so pairs a=1 and
            // b="x y" become "a=1&b=x+y".
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
            request.setEntity(formEntity);
            // Prints the request's parameter object, not the URL, to standard output.
            System.out.println("url=" + request.getParams());
            HttpResponse response = client.execute(request);
            // Reads the whole body whatever the status code, so an error page is returned like a
            // normal response.
            result = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {

        }
        return result;
    }

    //   EXECUTING HTTP POST NON DEFAULT METHOD
    public static String excuteHttpPost(String url, String postParam) {
        // Set only after a 200 response has been read; otherwise null is returned.
        String out = null;

        try {

            URL obj = new URL(url);
            if (url.startsWith("https:")) {
                Log.i("URL", url);
                Log.i("POSTING DATA", postParam);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                // Passing null key and trust managers makes the context use the platform defaults,
                // and the factory is set on this connection only.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                con.setSSLSocketFactory(sc.getSocketFactory());
                // These are 7000 ms each, separate from HTTP_TIMEOUT.
                con.setConnectTimeout(7 * 1000);
                con.setReadTimeout(7 * 1000);
                con.setRequestMethod("POST");
                // Must be true before getOutputStream, which otherwise throws ProtocolException.
                con.setDoOutput(true);
                OutputStream opstrem = con.getOutputStream();
                // getBytes encodes with the platform default charset.
                opstrem.write(postParam.getBytes());
                opstrem.flush();
                // Reading the status code sends the request; any code but 200, including other 2xx
                // codes, leaves out null.
                int responceCode = con.getResponseCode();
                if (responceCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String aString = bf.readLine();
                    StringBuffer output = new StringBuffer();
                    // readLine drops line terminators and the lines are appended with no
                    // separator, so a body "a\nb\n" comes back as "ab".
                    while (aString != null) {
                        output.append(aString);
                        aString = bf.readLine();
                    }

                    opstrem.close();
                    out = output.toString();
                }
            } else {
                // Plain HTTP path, with no socket factory and no explicit timeouts.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                OutputStream opstrem = con.getOutputStream();
                opstrem.write(postParam.getBytes());
                opstrem.flush();
                int responceCode = con.getResponseCode();
                if (responceCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String aString = bf.readLine();
                    StringBuffer output = new StringBuffer();
                    while (aString != null) {
                        output.append(aString);
                        aString = bf.readLine();
                    }

                    opstrem.close();
                    out = output.toString();
                }
            }
        } catch (Exception e) {
            // Catches MalformedURLException for bad URLs, and ClassCastException when a scheme
            // such as ftp: opens a connection that is not an HttpURLConnection; out stays null.
            e.printStackTrace();
        }
        return out;
    }


    //   EXECUTING HTTP GET NON DEFAULT METHOD
    public static String executeHttpGet(String url) {
        // Same result rules as excuteHttpPost: null unless the request succeeds with a 200, and
        // body lines joined without separators.
        String out = null;

        try {

            URL obj = new URL(url);
            if (url.startsWith("https:")) {
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                con.setSSLSocketFactory(sc.getSocketFactory());
                con.setConnectTimeout(7 * 1000);
                con.setReadTimeout(7 * 1000);
                con.setRequestMethod("GET");
                // No body is written, so reading the status code is what sends the request.
                int responceCode = con.getResponseCode();
                if (responceCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String aString = bf.readLine();
                    StringBuffer output = new StringBuffer();
                    while (aString != null) {
                        output.append(aString);
                        aString = bf.readLine();
                    }
                    out = output.toString();
                }
            } else {
                // Plain HTTP path, with no explicit timeouts.
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                con.setRequestMethod("GET");
                int responceCode = con.getResponseCode();
                if (responceCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader bf = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String aString = bf.readLine();
                    StringBuffer output = new StringBuffer();
                    while (aString != null) {
                        output.append(aString);
                        aString = bf.readLine();
                    }
                    out = output.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Performs an HTTP GET request to the specified url.
     *
     * @param url The web address to send the request to
     * @return The result of the request
     */
    public static String executeHttpGetold(String url) {


        String result = null;
        BufferedReader in = null;
        try {
            // Uses the shared client, so the 8-second timeouts apply.
            HttpClient client = getHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            // The status code is not checked, so the body of any response is read.
            HttpResponse response = client.execute(request);


            // Get the response
            HttpEntity httpEntity = response.getEntity();
            // A response without an entity, such as a 204, leaves httpEntity null; this call then
            // throws and the method returns null.
            InputStream is = httpEntity.getContent();

            in = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            // The reader above decodes bytes as ISO-8859-1 whatever the server declares, through
            // an 8-character buffer.
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                // Unlike the other methods, each line gets the platform separator appended,
                // including the last, so "a\nb" becomes "a\nb\n" on Android.
                sb.append(line + NL);
            }
            // The reader is closed here on success and again in finally, where a second close of a
            // BufferedReader does nothing.
            in.close();
            result = sb.toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, with result still null.
        return result;
    }
}
