/*
 * Supplies an SSLSocketFactory and a HostnameVerifier that accept every certificate chain and
 * every host name, plus a TrustAllSsl holder that pairs them. The nested factory builds a TLS
 * SSLContext around a trust manager whose check methods all return without throwing. It hands
 * socket creation to that context's factory and, on each SSLSocket it gets back, limits the
 * enabled protocols to a list picked by Android API level. INSECURE bundles the two shared static
 * instances. The static fields must keep their textual order, because INSECURE reads
 * trustAllSocketFactory and TRUST_ALL_HOSTNAMES during class initialization and would see null if
 * it were declared above them.
 */
package com.dravavio.tool.utils.http;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public final class TrustAllSsl {
    /**
     * Returns true for any hostname and session, so a certificate whose names don't match the
     * requested host still passes this check.
     */
    public static final HostnameVerifier TRUST_ALL_HOSTNAMES = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /**
     * Built during TrustAllSsl's static setup. Constructing it runs TrustAllSocketFactory's static
     * block first, so trustManagers is set before the constructor reads it.
     */
    public static final SSLSocketFactory trustAllSocketFactory = new TrustAllSocketFactory();

    public static class TrustAllSocketFactory extends SSLSocketFactory {
        private static TrustManager[] trustManagers;
        /**
         * Protocol names set on every SSLSocket this factory returns. Each name must be one the
         * platform supports, because SSLSocket.setEnabledProtocols rejects unknown names with
         * IllegalArgumentException.
         */
        private static String[] enabledProtocols;

        static {
            // API level 26 and up gets TLSv1 to TLSv1.2 without SSLv3, levels 16 to 25 add SSLv3
            // to that list, and anything lower gets only SSLv3 and TLSv1; on API 24, for example,
            // the list has four entries.
            if (Build.VERSION.SDK_INT >= 26) {
                enabledProtocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
            } else if (Build.VERSION.SDK_INT >= 16) {
                enabledProtocols = new String[]{"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};
            } else {
                enabledProtocols = new String[]{"SSLv3", "TLSv1"};
            }
            // From API level 24 the trust manager extends X509ExtendedTrustManager, and its Socket
            // and SSLEngine overloads are also overridden as empty methods.
            if (Build.VERSION.SDK_INT >= 24) {
                trustManagers = new TrustManager[]{
                        new X509ExtendedTrustManager() {
                            // A check method signals rejection only by throwing
                            // CertificateException, so an empty body accepts whatever chain and
                            // authType it is given.
                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) {
                            }


                            @Override
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                // An empty array advertises no issuers; the empty check methods
                                // never consult it.
                                return new X509Certificate[0];
                            }
                        }
                };

            } else {
                trustManagers = new TrustManager[]{
                        new X509TrustManager() {
                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                            }

                            @Override
                            @SuppressLint("TrustAllX509TrustManager")
                            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            }


                            @Override
                            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                                return new X509Certificate[0];
                            }
                        }
                };
            }
        }

        /**
         * Factory from the trust-all SSLContext; every create and cipher-suite call is forwarded
         * to it.
         */
        private SSLSocketFactory delegate;

        public TrustAllSocketFactory() {
            try {
                // A GeneralSecurityException from getInstance or init becomes an AssertionError.
                // When this runs during TrustAllSsl's static setup, that error aborts
                // initialization of that class.
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, trustManagers, new SecureRandom());
                delegate = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new AssertionError();
            }
        }


        /**
         * Only SSLSocket instances get the protocol list; any other Socket passes through
         * unchanged.
         */
        private void applyProtocols(Socket socket) {
            if (socket != null && socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
            }
        }

        /**
         * Layers TLS over the already connected socket s; with autoClose true, closing the
         * returned socket also closes s.
         */
        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket createSocket = delegate.createSocket(s, host, port, autoClose);
            applyProtocols(createSocket);
            return createSocket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites pass through from the delegate unchanged; only the protocols are
            // narrowed.
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket createSocket = delegate.createSocket(host, port);
            applyProtocols(createSocket);
            return createSocket;

        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {

            Socket createSocket = delegate.createSocket(host, port, localHost, localPort);
            applyProtocols(createSocket);
            return createSocket;

        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {

            Socket createSocket = delegate.createSocket(host, port);
            applyProtocols(createSocket);
            return createSocket;

        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {

            Socket createSocket = delegate.createSocket(address, port, localAddress, localPort);
            applyProtocols(createSocket);
            return createSocket;

        }

        @Override
        public Socket createSocket() throws IOException {

            // The no-argument form returns an unconnected socket, so when it is an SSLSocket its
            // protocols are set before the caller connects it.
            Socket createSocket = delegate.createSocket();
            applyProtocols(createSocket);
            return createSocket;

        }

    }

    /**
     * Shared pair built from the static factory and verifier above. The holder's fields are public
     * and non-final, so they can be reassigned after construction.
     */
    public static final TrustAllSsl INSECURE =
            new TrustAllSsl(trustAllSocketFactory, TRUST_ALL_HOSTNAMES);

    public SSLSocketFactory socketFactory;
    public HostnameVerifier hostnameVerifier;

    public TrustAllSsl(@NonNull SSLSocketFactory socketFactory, @NonNull HostnameVerifier hostnameVerifier) {
        this.socketFactory = socketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

}
