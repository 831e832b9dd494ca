/*
 * Serves the media stream to a local HTTP client. It reads the request line and headers, answers
 * HEAD requests with headers only on the same connection, then answers the next request with
 * headers and a full copy of the stream before stopping the whole server. A request whose later
 * header lines contain the text Range gets a 416 status and no body.
 */
package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class HTTPProxyMediaServer extends HTTPProxyServer {

	// content length reported when the real length is unknown
	private static final int DEFAULT_CONTENT_LENGTH=64500000;
	
	@Override
	protected void handleRequest(InputStream in, OutputStream out) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in), 4096);
		HttpRequest httpRequest = null;
		String request;
		boolean isRange = false;
		try {
			request = reader.readLine();
			httpRequest = parseRequest(request);
			// Only lines after the request line are checked for Range, up to the blank line that
			// ends the headers.
			while (request != null && !request.equals("")) {
				request = reader.readLine();
				if (request != null && request.contains("Range")) {
					isRange = true;
				}
			}
		} catch (IOException e) {
			LogFactory.get().e(getClass(), "", e);
		}
		if (!isRange) {
			// Each HEAD gets keep-alive headers with the default length, and then the next request
			// on the connection is read; end of input ends handling.
			while (httpRequest.getCommand().equalsIgnoreCase("HEAD")) {
				writeHttpHeaders(out, 0, "200 OK", true, getMediaStream().getContentType(),
						DEFAULT_CONTENT_LENGTH);
				try {
					request = reader.readLine();
					if (request != null){
						httpRequest = parseRequest(request);
						while (request != null && !request.equals("")) {
							request = reader.readLine();
						}
					}
					else
						return;
				} catch (IOException e) {
					LogFactory.get().e(getClass(), "", e);
					return;
				}
			}
			if (!httpRequest.getCommand().equalsIgnoreCase("GET")) {
				LogFactory.get().e(getClass(), "bad command:" + httpRequest.getCommand());
			}
			// A length of zero or less falls back to the default, so Content-Length is always
			// sent.
			int len=(getMediaStream().getContentLength()>0)?getMediaStream().getContentLength():DEFAULT_CONTENT_LENGTH;
			writeHttpHeaders(out, 0, "200 OK", false, getMediaStream().getContentType(),
					len);
			try {
				copy(getMediaStream(), out, 512);
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "", e);
			}
			// Stopping closes the media stream, so only one full download is served.
			stopServer();
			return;
		} else {
			writeHttpHeaders(out, 0, "416 Requested range not satisfiable", false, getMediaStream().getContentType(),
					DEFAULT_CONTENT_LENGTH);

		}
	}

	private HttpRequest parseRequest(String request) {
		HttpRequest httpRequest = new HttpRequest();
		String command;
		try {
			StringTokenizer stk = new StringTokenizer(request);
			command = stk.nextToken();
			httpRequest.setCommand(command);
			stk.nextToken();// aquire path
			// Takes the digit at index 7 of the third token, so HTTP/1.1 gives 1; parse errors are
			// logged and leave fields unset.
			httpRequest.setHttpVersion(stk.nextToken().charAt(7) - '0');
		} catch (Throwable e) {
			LogFactory.get().e(getClass(), "", e);
		}
		return httpRequest;
	}
	

}
