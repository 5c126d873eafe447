/*
 * Pairs an SSL socket factory with a hostname verifier as one immutable value.
 */
package com.dravavio.tool.utils.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** What HttpClient sets on each HTTPS connection. DEFAULT is the platform's checking pair. */
public final class SslConfig {

    /**
     * Captured when the class loads, so later changes to HttpsURLConnection's defaults do not
     * reach DEFAULT.
     */
    public static final SslConfig DEFAULT = new SslConfig(HttpsURLConnection.getDefaultSSLSocketFactory(),
            HttpsURLConnection.getDefaultHostnameVerifier());

    public final SSLSocketFactory socketFactory;
    public final HostnameVerifier hostnameVerifier;

    /**
     * Private, so DEFAULT is the only instance.
     */
    private SslConfig(SSLSocketFactory socketFactory, HostnameVerifier hostnameVerifier) {
        this.socketFactory = socketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }
}
