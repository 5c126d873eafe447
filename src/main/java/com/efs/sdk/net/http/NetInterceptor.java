/*
 * Defines the contract a network interceptor implements: it names a channel, accepts configuration
 * carrying a version number and name, may return a stream for an identified response, receives
 * response data with token, URL, label and optional body, and can be released.
 */
package com.efs.sdk.net.http;

import java.io.InputStream;
import org.jetbrains.annotations.Nullable;

public interface NetInterceptor {
   String getChannel();

   void applyConfig(NetInterceptor.VersionDetail detail);

   void handleResponse(NetInterceptor.ResponseData data);

   /**
    * Type, encoding and the incoming stream may each be null, and the returned stream may be null
    * too.
    */
   @Nullable
   InputStream intercept(String id, @Nullable String type, @Nullable String encoding, @Nullable InputStream stream);

   void release();

   public static interface NameProvider {
      String getLabel();
   }

   public static interface ResponseData extends NetInterceptor.NameProvider {
      String getToken();

      String getUrl();

      @Nullable
      byte[] getBody();
   }

   public static interface VersionDetail extends NetInterceptor.VersionInfo {
   }

   public static interface VersionInfo {
      int getVersion();

      String getName();
   }
}
