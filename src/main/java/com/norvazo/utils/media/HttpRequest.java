/*
 * Holds the parts of a parsed request line: the command, the HTTP version digit and a media URL,
 * which stay null or 0 until set.
 */
package com.norvazo.utils.media;

import java.net.URL;

public class HttpRequest {
	private String command;
	private URL mediaUrl;
	private int httpVersion;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public URL getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(URL mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public int getHttpVersion() {
		return httpVersion;
	}

	public void setHttpVersion(int httpVersion) {
		this.httpVersion = httpVersion;
	}

}
