/*
 * Turns a possibly relative image path into an absolute address using java.net.URL resolution
 * rules.
 */
package app.net;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * ================================================
 * 相对地址解析
 * ================================================
 */
public class UrlResolver {

    /**
     * Resolves path against baseUrl as a browser resolves a link; an absolute path comes back as
     * it is. A base that is no URL leaves the path unchanged.
     */
    public static String resolve(String baseUrl, String path) {
        try {
            return new URL(new URL(baseUrl), path).toString();
        } catch (MalformedURLException e) {
            return path;
        }
    }
}
