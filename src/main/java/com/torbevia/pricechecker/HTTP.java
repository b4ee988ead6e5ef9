/*
 * Sends a single POST over OkHttp and wraps the outcome in Result. Each call builds a fresh client
 * with the given timeouts in seconds and adds Basic auth when a login is given. Any exception
 * becomes a Result with code 0 and the exception message.
 */
package com.torbevia.pricechecker;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HTTP
{
  public static class Result
  {
    private final int code;
    private final String message;
    private final String content;

    public Result(int code, String message, String content)
    {
      this.code = code;
      this.message = message;
      this.content = content;
    }

    public int getCode()
    {
      return code;
    }

    public String getMessage()
    {
      return message;
    }

    public String getContent()
    {
      return content;
    }
  }

  /**
   * Logs and returns null if building fails; post would then fail at newCall and return code 0.
   */
  public static OkHttpClient getOkHttpClient(int connectTimeout, int readWriteTimeout)
  {
    try
    {
      final OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
      builder.readTimeout(readWriteTimeout, TimeUnit.SECONDS);
      builder.writeTimeout(readWriteTimeout, TimeUnit.SECONDS);
      return builder.build();
    }
    catch (Exception e)
    {
      EventLogger.error(e.getMessage());
      return null;
    }
  }

  public static Result post(String url, String body, String contentType, int connectTimeout, int readWriteTimeout, String authLogin, String authPassword)
  {
    try
    {
      OkHttpClient client = getOkHttpClient(connectTimeout, readWriteTimeout);
      // Client to server
      MediaType mediaType = MediaType.get(contentType);
      RequestBody requestBody = RequestBody.create(body, mediaType);
      Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);
      requestBuilder.post(requestBody);
      // An empty login sends no Authorization header; a null login throws here and ends in the
      // code-0 result.
      if (!authLogin.isEmpty())
        requestBuilder.addHeader("Authorization", Credentials.basic(authLogin, authPassword));
      Request request = requestBuilder.build();
      // Server to client
      try (Response response = client.newCall(request).execute())
      {
        // OkHttp does not treat error statuses as exceptions, so a 404 still comes back as
        // Result(404, message, body); the body is read in full before try-with-resources closes
        // the response.
        return new Result(response.code(), response.message(), Objects.requireNonNull(response.body()).string());
      }
    }
    catch (Exception e)
    {
      EventLogger.error(e.getMessage());
      return new Result(0, e.getMessage(), "");
    }
  }
}
