/*
 * Each call builds a fresh client whose connection manager knows plain http and the TLS factory
 * below, sends one request and closes the client, so no connection is reused between calls. URLs
 * pass through escapePercent first, and responses go through BODY, which reads the whole entity as
 * bytes.
 */
package com.mx.talrolor.rss.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET and POST; a status of 300 or above throws HttpResponseException, a
 * ClientProtocolException.
 */
public class MxHttpClient {
	/**
	 * AbstractResponseHandler calls handleEntity only for statuses below 300, so this sees only
	 * success responses.
	 */
	private static final AbstractResponseHandler<byte[]> BODY = new AbstractResponseHandler<byte[]>() {
		@Override
		public byte[] handleEntity(HttpEntity entity) throws IOException {
			return EntityUtils.toByteArray(entity);
		}
	};

	/**
	 * TLS through the platform's socket factory, checking the host name as HTTPS does. httpclient's
	 * own SSLConnectionSocketFactory cannot be used: the platform ships older classes of its
	 * package org.apache.http.conn.ssl, which it fails to initialise against.
	 */
	private static final LayeredConnectionSocketFactory TLS = new LayeredConnectionSocketFactory() {
		@Override
		public Socket createSocket(HttpContext context) {
			// An unconnected plain socket; connectSocket makes the TCP connection and only then
			// adds TLS.
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			sock.connect(remote, timeout);
			// Passes the request's host name rather than the resolved address, so the certificate
			// is checked against the name the url gave.
			return createLayeredSocket(sock, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
					target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			// With the HTTPS algorithm, the handshake fails when the server's certificate does not
			// match target.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Handshaking here makes certificate and name errors surface as an IOException while
			// connecting, before any request is written.
			ssl.startHandshake();
			return ssl;
		}
	};

	private static CloseableHttpClient client() {
		return HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.INSTANCE)
						.register("https", TLS).build())).build();
	}

	public byte[] getBody(String url) throws ClientProtocolException, IOException {
		try (CloseableHttpClient client = client()) {
			return client.execute(new HttpGet(escapePercent(url)), BODY);
		}
	}

	public void post(String url, String body) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(escapePercent(url));
		// The body is sent as text/plain in UTF-8; the response body is read and dropped, but a
		// status of 300 or above still throws.
		post.setEntity(new StringEntity(body, ContentType.create("text/plain", "UTF-8")));
		try (CloseableHttpClient client = client()) {
			client.execute(post, BODY);
		}
	}

	/**
	 * A '%' that does not start an escape (such as the trace url's %version_code%) is sent as
	 * %25, so the url stays as written.
	 */
	private static String escapePercent(String url) {
		// A '%' followed by two hex digits is kept as an escape; e.g. q=50%&x=%2F becomes
		// q=50%25&x=%2F.
		return url.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
	}
}
