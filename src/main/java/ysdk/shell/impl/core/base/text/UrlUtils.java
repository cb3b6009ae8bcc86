package ysdk.shell.impl.core.base.text;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /**
     * Appends "k=v&..." to the url's query, before any "#fragment". An empty url is returned as it is,
     * so that callers still see it as empty.
     */
    public static String appendParams(String url, String query) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(query)) {
            return url;
        }
        url = url.trim();
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            // The fragment is cut off first, so a '?' inside it is not taken for the query.
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String sep;
        if (url.indexOf('?') < 0) {
            sep = "?";
        } else if (url.endsWith("?") || url.endsWith("&")) {
            sep = "";
        } else {
            sep = "&";
        }
        return url + sep + query + fragment;
    }

    /** URL-encodes s as UTF-8; null becomes "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
