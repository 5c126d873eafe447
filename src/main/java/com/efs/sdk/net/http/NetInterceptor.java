package com.efs.sdk.net.http;

import java.io.InputStream;
import org.jetbrains.annotations.e;

public interface NetInterceptor {
   String getChannel();

   void applyConfig(NetInterceptor.VersionDetail detail);

   void handleResponse(NetInterceptor.ResponseData data);

   @e
   InputStream intercept(String id, @e String type, @e String encoding, @e InputStream stream);

   void release();

   public static interface NameProvider {
      String getLabel();
   }

   public static interface ResponseData extends NetInterceptor.NameProvider {
      String getToken();

      String getUrl();

      @e
      byte[] getBody();
   }

   public static interface VersionDetail extends NetInterceptor.VersionInfo {
   }

   public static interface VersionInfo {
      int getVersion();

      String getName();
   }
}
