package com.talvivia.android.browserlibrary.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Addresses of the search suggestion services and of the search page for a word. A suggestion
 * reply is a JSON array: the query, then the array of suggested words.
 */
public class SuggestService {

    private static final String GOOGLE_SUGGEST = "http://suggestqueries.google.com/complete/search?client=firefox&q=";
    private static final String GOOGLE_SEARCH = "https://www.google.com/search?q=";
    private static final String BAIDU_SUGGEST = "http://suggestion.baidu.com/su?action=opensearch&ie=utf-8&wd=";
    private static final String BAIDU_SEARCH = "https://www.baidu.com/s?wd=";

    /** The search page for word, the address a picked suggestion loads. */
    public static String getText(Context context, String word) {
        return GOOGLE_SEARCH + Uri.encode(word);
    }

    public static String getBaiduText(Context context, String word) {
        return BAIDU_SEARCH + Uri.encode(word);
    }

    /** The suggestion request for word. */
    public static String getUrl(Context context, String word) {
        return GOOGLE_SUGGEST + Uri.encode(word);
    }

    public static String getBaiduUrl(Context context, String word) {
        return BAIDU_SUGGEST + Uri.encode(word);
    }

    /**
     * GETs url and returns the body, read in the charset the reply names, else in GBK for Baidu
     * and UTF-8 for the others. Throws on a network failure or a status other than 200.
     */
    public static String fetch(String url, String source) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("suggest failed: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            String type = connection.getContentType();
            String charset = "BAIDU_SUGGEST".equals(source) ? "GBK" : "UTF-8";
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
            }
            return out.toString(charset);
        } finally {
            connection.disconnect();
        }
    }
}
