/*
 * Unwraps a JSON envelope around every response. A code other than 200 becomes an IOException
 * carrying the message. Otherwise the body is replaced by the text of "data" with the original
 * content type. Malformed JSON or a missing key is also rethrown as IOException, so callers see
 * every failure as an I/O error.
 */
package com.midenix.familylibrary.utils.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonEnvelopeInterceptor implements Interceptor {
    private final String codeKey = "code";
    private final String messageKey = "message";
    private final String dataKey = "data";
    private final int successCode = 200;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        ResponseBody oldResponseBody = response.body();
        MediaType contentType = oldResponseBody.contentType();
        // string() consumes the whole body, so it cannot be read again; the original response is
        // closed in finally after a replacement body exists.
        String oldResponseBodyString = oldResponseBody.string();
        try {
            JSONObject oldResponseBodyJson = new JSONObject(oldResponseBodyString);
            // get throws JSONException for a missing key, which the catch turns into an
            // IOException.
            final int code = (Integer) oldResponseBodyJson.get(codeKey);
            String message = (String) oldResponseBodyJson.get(messageKey);

            if (code != successCode) {
                throw new IOException("Response Error "
                        + " message " + message);
            }
            // Unwrap the envelope so downstream only sees the "data" payload
            Object data = oldResponseBodyJson.get(dataKey);
            ResponseBody newResponseBody = ResponseBody.create(contentType, data.toString());
            return response.newBuilder().body(newResponseBody).build();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } finally {
            response.close();
        }
    }
}
