/*
 * Wraps a media input stream together with its content type, its length and, optionally, the HTTP
 * client that produced it.
 */
package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class HttpStream extends FilterInputStream {

	private String contentType;

	private int contentLength;

	private HttpClient client;
	
	/**
	 * Protected, so only subclasses or code in this package can create instances.
	 */
	protected HttpStream(InputStream in) {
		super(in);
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	@Override
	public void close() throws IOException {
		if(client!=null){
			try{
				client.getConnectionManager().shutdown();
			}catch(Exception e){
				LogFactory.get().e(HTTPProxyServer.class, "Connection manager stop error", e);
			}
		}
	}
}
