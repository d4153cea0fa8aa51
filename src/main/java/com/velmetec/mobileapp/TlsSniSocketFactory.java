/*
 * A TLS socket factory that checks servers against the platform's trusted certificates and puts
 * the host name (SNI) on each socket it opens from a host string. The constructor builds one
 * SSLContext, and every createSocket call is passed to that context's factory. Calls that take a
 * host name then run the new socket through withSni. Calls that take only an InetAddress have no
 * name to send, so their sockets go out without one.
 */
package com.velmetec.mobileapp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A TLS socket factory on the platform's trusted certificates that names the host (SNI) on every
 * socket it opens, so that servers hosting several names pick the right certificate.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {
    //region Declaration
    private final SSLSocketFactory delegate;
    private final X509TrustManager trustManager;
    //endregion

    //region Constructor
    public TlsSniSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // Passing a null KeyStore to init below makes the factory use the platform's default
        // trusted certificates.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            trustManagerFactory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Wrapping the KeyStoreException keeps the constructor's throws list to the two
            // exceptions that SSLContext setup can raise.
            throw new KeyManagementException(e);
        }
        // Only the first trust manager is kept, and it is cast to X509TrustManager, so the same
        // object both checks the sockets and is returned by getTrustManager.
        trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        // With null key managers no client certificate is offered, and a null SecureRandom lets
        // the context use its default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }
    //endregion

    //region Public Methods
    /**
     * The trust manager the sockets check certificates with, for clients that need it beside the
     * factory.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }
    //endregion

    //region SSLSocketFactory
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return withSni(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withSni(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withSni(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
    //endregion

    //region Helper Methods
    private static Socket withSni(Socket socket, String host) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // getSSLParameters returns a copy, so the server-name change takes effect only once it
            // is written back by setSSLParameters.
            SSLParameters parameters = sslSocket.getSSLParameters();
            // The server-name list is replaced by this single host.
            parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
            sslSocket.setSSLParameters(parameters);
        }
        return socket;
    }
    //endregion
}
