/*
 * All five public methods lead into execute: request and its overload use GET, while submit and
 * post use POST. execute encodes params and opens the connection with connect and read timeouts.
 * For POST it writes the body, then reads the whole reply as UTF-8 from the input or error stream.
 * It returns the code and text as an HttpResponse. HTTP error codes are returned, not thrown; only
 * I/O failures become REQUEST_ERROR.
 */
package com.lanrevan.sdk.http;

import android.content.Context;

import com.lanrevan.data.ResultCode;
import com.lanrevan.interfaceClass.HttpResponse;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.util.PayCrypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Talks to the payment server: every call sends all of params form-encoded (GET in the query,
 * POST in the body); the signed text beside them is only logged.
 */
public class HttpClient {
    /**
     * 15 000 ms, applied to connecting and to each read separately.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    public static HttpResponse request(Context context, String url, String signed, Map<String, Object> params) throws LanreVanException {
        LanreVanLog.debug("request " + url + " signed:" + signed);
        return execute("GET", url, params);
    }

    public static HttpResponse request(String url, Map<String, Object> params) throws LanreVanException {
        return execute("GET", url, params);
    }

    public static HttpResponse submit(Context context, String url, String signed, Map<String, Object> params) throws LanreVanException {
        LanreVanLog.debug("submit " + url + " signed:" + signed);
        return execute("POST", url, params);
    }

    public static HttpResponse submit(String url, Map<String, Object> params) throws LanreVanException {
        return execute("POST", url, params);
    }

    public static HttpResponse post(Context context, String url, String signed, Map<String, Object> params) throws LanreVanException {
        // The same as submit, with the same logging.
        return submit(context, url, signed, params);
    }

    private static HttpResponse execute(String method, String url, Map<String, Object> params) throws LanreVanException {
        String query = PayCrypto.buildQueryString(params);
        try {
            // GET appends the encoded params after "?"; POST leaves the URL as given.
            HttpURLConnection conn = (HttpURLConnection) new URL("GET".equals(method) ? url + "?" + query : url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                // The server gets the same encoded text a GET would carry, sent as a form body.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                // The body is written and closed before getResponseCode, which waits for the
                // reply.
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            final int code = conn.getResponseCode();
            // For codes of 400 and up the body is in the error stream. That stream is null when
            // the server sent no body, and the text then stays empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                int len;
                // Reads until the end of the stream in 1 KB chunks, so a body of any size is kept
                // whole.
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                in.close();
            }
            // Decoded only after all bytes are in, so a multi-byte UTF-8 character split across
            // two chunks stays intact.
            final String text = body.toString("UTF-8");
            LanreVanLog.debug(method + " " + url + " -> " + code + " " + text);
            // code and text are final locals captured by the anonymous HttpResponse, so the reply
            // cannot change once returned.
            return new HttpResponse() {
                @Override
                public int getStatusCode() {
                    return code;
                }

                @Override
                public String getBody() {
                    return text;
                }
            };
        } catch (IOException e) {
            // Timeouts, connection failures and malformed URLs are IOExceptions and end here as
            // REQUEST_ERROR (501).
            throw new LanreVanException(ResultCode.REQUEST_ERROR, "request failed: " + e.getMessage());
        }
    }
}
