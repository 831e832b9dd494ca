package com.norvazo.utils.media;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A media source that the server pulls frames from. parseStreamMetadata runs before any other
 * call.
 */
public abstract class RTSPStream extends FilterInputStream {

	protected RTSPStream(InputStream in) {
		super(in);
	}

	
	public abstract void parseStreamMetadata() throws Exception;
	/**
	 * Returns the frame length in bytes, or -1 at the end of the stream.
	 */
	public abstract int getNextFrame(byte[] frame) throws Exception;
	public abstract int getOctetCount();
	public abstract String getExtraData();
	public abstract String getFormatData();

	/**
	 * Reads len bytes into b at off, however few each read returns; false if the stream ends first.
	 */
	protected boolean readFully(byte[] b, int off, int len) throws IOException {
		for (int n = 0; n < len; ) {
			int result = read(b, off+n, len-n);
			if (result==-1) return false;
			n += result;
		}
		return true;
	}
}
