/*
 * Downloads a URL as text on whichever thread runs it, following 301, 302 and 303 redirects by
 * hand and unzipping gzip bodies. Each hop disconnects the previous connection and opens a new
 * HttpURLConnection, and a 2xx body ends the loop. The finally block then reports to the
 * TextCallback: onSuccess with the body, or onError with the last response code.
 */
package com.elderix.sdk.download;

import com.elderix.sdk.config2.SdkConfig;
import java.util.zip.GZIPInputStream;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.RetryingHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlFetchTask implements Runnable {
  final String url;
  final HttpClient.TextCallback callback;

  public UrlFetchTask(String url, HttpClient.TextCallback callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public void run() {
    String location = this.url;
    int redirectCount = 0;
    // Stays -1 when no status was read, so onError(-1) marks failures such as a malformed URL or a
    // connect timeout.
    int responseCode = -1;
    HttpURLConnection connection = null;
    InputStream stream = null;
    String body = null;

    try {
      while(true) {
        URL target = new URL(location);
        if(SdkConfig.debugLogging) {
          Logger.debug("HTTP_GET[%s]", new Object[]{location});
        }

        if(connection != null) {
          connection.disconnect();
          connection = null;
        }

        connection = (HttpURLConnection)target.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("GET");
        // Turned off so the loop can count hops and resolve each Location itself.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml");
        connection.addRequestProperty("Accept-Encoding", "gzip");
        connection.connect();
        responseCode = connection.getResponseCode();
        if(responseCode >= 200 && responseCode < 300) {
          String contentEncoding = connection.getContentEncoding();
          StringBuilder builder = new StringBuilder();
          BufferedReader reader;
          // Only a Content-Encoding containing gzip takes the decompressing path, decoded as
          // UTF-8; otherwise the platform default charset applies.
          if(contentEncoding == null || contentEncoding.toLowerCase().indexOf("gzip") == -1) {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          } else {
            stream = new GZIPInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
          }

          String line;
          // readLine drops line terminators, so a multi-line body is joined into one string; an
          // empty 2xx body still gives "" and counts as success.
          while((line = reader.readLine()) != null) {
            builder.append(line);
          }

          body = builder.toString();
          break;
        }

        if(responseCode != 302 && responseCode != 301 && responseCode != 303) {
          break;
        }

        // Redirects are followed by hand, giving up after five hops
        location = RetryingHttpClient.getRedirectLocation(connection, location);
        if(location == null) {
          break;
        }

        ++redirectCount;
        // The fifth redirect ends the loop before its target is requested, so at most five
        // requests are made.
        if(redirectCount >= 5) {
          break;
        }
      }
    } catch (Exception e) {
      // Reported below through the failure callback with the last response code
    } finally {
      if(stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          ;
        }
      }

      if(connection != null) {
        connection.disconnect();
      }

      // Because this runs in finally, one callback fires per run, also after a caught exception.
      if(body != null) {
        this.callback.onSuccess(body);
      } else {
        this.callback.onError(responseCode);
      }
    }
  }
}
