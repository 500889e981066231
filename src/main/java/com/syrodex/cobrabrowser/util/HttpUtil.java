package com.syrodex.cobrabrowser.util;

import com.syrodex.cobrabrowser.common.Global;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Request and response text for HttpManager: the same "name=value&name=value" form is used as a
 * POST body and as the query string after "?".
 */
public class HttpUtil {

    /**
     * Joins the pairs in list order as name=value separated by "&", with names and values
     * URL-encoded in UTF-8. A null value is sent as an empty value. No leading "?" is added.
     */
    public static String getPostData(ArrayList<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params == null)
            return "";
        for (NameValuePair pair : params) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            builder.append('=');
            if (pair.getValue() != null)
                builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Reads the whole response body as UTF-8 text and closes the stream.
     */
    public static String getResponse(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        try {
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * A multipart upload with the default values as text parts, which HttpManager adds only to
     * GET and POST requests; the caller adds its own parts and files.
     */
    public static MultipartEntity defaultParts(Charset utf8) throws UnsupportedEncodingException {
        MultipartEntity params = new MultipartEntity();
        params.addPart("os", new StringBody("android", utf8));
        params.addPart("did", new StringBody(String.valueOf(Global.deviceId), utf8));
        params.addPart("lang", new StringBody(String.valueOf(Global.lang), utf8));
        params.addPart("ver", new StringBody(String.valueOf(Global.appVersion), utf8));
        params.addPart("ctry", new StringBody(String.valueOf(Global.city), utf8));
        return params;
    }
}
