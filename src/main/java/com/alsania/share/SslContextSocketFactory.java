/*
 * Supplies TLS sockets to Commons HttpClient connections. One SSLContext is built lazily on the
 * first socket request and then reused by every createSocket overload. The overload that takes
 * parameters honours the connection timeout. It does this by creating an unconnected socket,
 * binding it locally and connecting with the timeout; a timeout of zero takes the plain connecting
 * call.
 */
package com.alsania.share;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class SslContextSocketFactory implements ProtocolSocketFactory {

	private SSLContext sslContext = null;

	private SSLContext createSslContext() {
		SSLContext sslcontext = null;
		try {
			// 创建SSLContext，使用系统默认的证书校验
			sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, null, new SecureRandom());
		}catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		}catch (KeyManagementException e){
			e.printStackTrace();
		}
		// On either exception null is returned and cached as null, so getSslContext tries to build
		// the context again on the next call.
		return sslcontext;
	}

	private SSLContext getSslContext() {
		if (sslContext == null) {
			sslContext = this.createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return this.getSslContext().getSocketFactory()
				.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port,
							   InetAddress localAddress, int localPort) throws IOException {
		return this.getSslContext()
				.getSocketFactory()
				.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port,
							   InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException {
		if (params == null) {
			// This check runs before the context is touched, so a null params argument never
			// triggers context creation.
			throw new IllegalArgumentException("Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		SocketFactory socketfactory = this.getSslContext()
				.getSocketFactory();
		Socket sock;
		// Zero means no connect timeout in HttpClient's parameters, so the four-argument
		// create-and-connect call is used directly.
		if (timeout == 0) {
			sock = socketfactory.createSocket(host, port, localAddress,
					localPort);
		} else {
			sock = socketfactory.createSocket();
			InetSocketAddress localaddr = new InetSocketAddress(localAddress,
					localPort);
			InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
			// Binding before connecting keeps the requested local address and port, matching what
			// the four-argument call does in the other branch.
			sock.bind(localaddr);
			sock.connect(remoteaddr, timeout);
		}
		return sock;
	}

}
