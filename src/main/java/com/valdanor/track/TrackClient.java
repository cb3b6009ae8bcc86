package com.valdanor.track;

import com.valdanor.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for tracking links (GET) and report bodies (POST). The timeout is used as
 * connect and read timeout; the status code comes back in the HttpResponse.
 */
public class TrackClient {

    private TrackClient() {
    }

    /**
     * The app id is not sent with the requests.
     */
    public static TrackClient create(String appId) {
        return new TrackClient();
    }

    public HttpResponse track(String url, int connectTimeout) throws IOException {
        HttpURLConnection conn = open(url, connectTimeout);
        conn.setRequestMethod("GET");
        return finish(conn);
    }

    public HttpResponse post(String url, byte[] body, int connectTimeout) throws IOException {
        HttpURLConnection conn = open(url, connectTimeout);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A fixed length streams the body without buffering it and sends Content-Length; a null
        // body throws.
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        return finish(conn);
    }

    private HttpURLConnection open(String url, int connectTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        // The same value bounds reads, so a stalled response also fails after the timeout.
        conn.setReadTimeout(connectTimeout);
        // Redirects within the same protocol are followed before the code is read.
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    private HttpResponse finish(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream; getInputStream would throw
            // for them.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // drain so the connection can be reused
                }
                in.close();
            }
            return new HttpResponse(code);
        } finally {
            // Runs even when reading the code or body fails.
            conn.disconnect();
        }
    }
}
