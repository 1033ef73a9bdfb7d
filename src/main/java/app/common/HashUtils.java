/*
 * Two standalone helpers. hash gives a fixed-length MD5 hex string, and request sends a blocking
 * form POST and returns the body text. request runs on the caller's thread, so callers such as
 * WeatherFetchThread call it off the main thread. Neither keeps state between calls.
 */
package app.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * ================================================
 * 摘要与网络请求
 * ================================================
 */
public class HashUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits: the cache keys, the file names and the
     * weather request's sign.
     */
    public static String hash(String text) {
        try {
            // Every Java platform must provide MD5, so the checked exception is only wrapped as
            // unchecked.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps negative bytes from sign-extending, and %02x pads them, so 0x0a
                // becomes "0a". Sixteen bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Blocking POST of the params, form-encoded in UTF-8 (null params send an empty body). Returns
     * the body on status 200 and throws otherwise.
     */
    public static String request(String url, Map params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            // Pairs are joined in the map's own iteration order. A null key or value is sent as
            // the text "null", through String.valueOf.
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (body.length() > 0) {
                    body.append('&');
                }
                // URLEncoder turns spaces into '+' and percent-encodes non-ASCII characters as
                // UTF-8 bytes. For example, 杭州 becomes nine characters per Chinese character.
                body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // This bounds only connecting, at 5 seconds; reading the answer has no timeout set here.
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("POST");
        // Without doOutput, getOutputStream would refuse to open a body for the POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            // Any code other than 200 throws, including other 2xx codes.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs after success, an HTTP error or an I/O failure alike.
            conn.disconnect();
        }
    }
}
