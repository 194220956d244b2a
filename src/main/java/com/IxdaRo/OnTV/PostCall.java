/*
 * Sends a form-encoded POST request and returns the response body as a string. performPostCall
 * builds the body through getPostData and writes it as UTF-8. It then reads the normal stream on
 * HTTP 200, or the error stream for any other code. An exception is turned into an XML-shaped
 * string with Code Error, so callers get text back instead of a thrown exception.
 */
package com.IxdaRo.OnTV;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PostCall {

    private String logTag = "Post Call";

    public String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        URL url;
        String response = "";
        try {
            url = new URL(requestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Allows 15 seconds for connecting and another 15 for each read.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, StandardCharsets.UTF_8));

            String PostData = getPostData(postDataParams);
            Log.d(logTag, PostData);

            writer.write(PostData);

            writer.flush();
            writer.close();
            os.close();
            // Asking for the response code completes the request after the body has been written
            // and the stream closed.
            int ResponseCode = conn.getResponseCode();

           // Any code other than 200, including other 2xx codes, takes the error-stream branch.
           if (ResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(
                                (conn.getInputStream())));

                StringBuilder sb = new StringBuilder();
                int cp;
                // Reads one char at a time through a reader with no charset given, so decoding
                // uses the platform default.
                while ((cp = br.read()) != -1) {
                    sb.append((char) cp);
                }
                response = sb.toString();



            } else {

               BufferedReader br = new BufferedReader(
                       new InputStreamReader(
                               (conn.getErrorStream())));

               StringBuilder sb = new StringBuilder();
               int cp;
               while ((cp = br.read()) != -1) {
                   sb.append((char) cp);
               }
               response = sb.toString();



            }

        } catch (Exception e) {
            Log.e(logTag, e.toString());


            // The exception's text is placed inside Desc as it is, letting callers parse failures
            // the same way as a server XML reply.
            response = String.format("<root><response><Code>Error</Code><Desc>%s</Desc></response></root>", e.toString());
        }
        return response;
    }

    /**
     * Joins entries as key=value pairs separated by &, encoding keys and values as UTF-8 form
     * data. For example, a=1 and b=x y give a=1&b=x+y, though HashMap order decides which pair
     * comes first. An empty map gives an empty string.
     */
    private String getPostData(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
