/*
 * Returns the URL's connection cast to HttpURLConnection; the context is not read, and non-HTTP
 * schemes throw ClassCastException.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    public static HttpURLConnection openConnection(URL url, Context context) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
