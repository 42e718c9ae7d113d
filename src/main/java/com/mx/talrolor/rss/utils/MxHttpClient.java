package com.mx.talrolor.rss.utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP GET and POST; a status of 300 or above throws HttpResponseException, a
 * ClientProtocolException.
 */
public class MxHttpClient {
	private static final AbstractResponseHandler<byte[]> BODY = new AbstractResponseHandler<byte[]>() {
		@Override
		public byte[] handleEntity(HttpEntity entity) throws IOException {
			return EntityUtils.toByteArray(entity);
		}
	};

	public byte[] getBody(String url) throws ClientProtocolException, IOException {
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return client.execute(new HttpGet(escapePercent(url)), BODY);
		}
	}

	public void post(String url, String body) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(escapePercent(url));
		post.setEntity(new StringEntity(body, ContentType.create("text/plain", "UTF-8")));
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			client.execute(post, BODY);
		}
	}

	/**
	 * A '%' that does not start an escape (such as the trace url's %version_code%) is sent as
	 * %25, so the url stays as written.
	 */
	private static String escapePercent(String url) {
		return url.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
	}
}
