/*
 * Checks connectivity with a HEAD request to the URL in the network.check.url system property, or
 * to a default site if the property is unset. Any 2xx or 3xx response code counts as online.
 */
package com.ralvevia.erp.print.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkCheck {
    private static final Logger log = LoggerFactory.getLogger(NetworkCheck.class);

    public static boolean isInternetAvailable() {
        try {
            URL url = new URL(System.getProperty("network.check.url", "https://www.baidu.com"));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("HEAD");
            int responseCode = urlConnection.getResponseCode();
            return (200 <= responseCode && responseCode <= 399);
        } catch (IOException e) {
            log.error("isInternetAvailable error", e);
            return false;
        }
    }
}
