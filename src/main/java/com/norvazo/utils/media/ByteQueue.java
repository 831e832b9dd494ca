/*
 * Fixed-capacity circular byte buffer with inclusive positions: readPos is the oldest byte and
 * writePos the newest, and -1 in both means empty. Writes store only what fits and return that
 * count, while reads return -1 when empty. The synchronized methods lock on the queue, and the
 * single-array overloads and skip go through them.
 */
package com.norvazo.utils.media;

import java.io.IOException;

public class ByteQueue {
	private static final int SIZE = 1024 * 8;
	private byte buffer[];
	private int readPos;

	private int writePos;

	public synchronized int available() {
		return getElementCount();
	}

	public ByteQueue(final int size) {
		if (size < 1) {
			throw new IllegalArgumentException();
		}
		buffer = new byte[size];
		// The first write moves both positions from -1 to 0.
		writePos = -1;
		readPos = -1;
	}

	public ByteQueue() {
		this(SIZE);
	}

	public void write(final byte b[]) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * With capacity 8, readPos 6 and writePos 1, the bytes sit in slots 6, 7, 0 and 1, so 8 + 1 -
	 * (6 - 1) = 4.
	 */
	public int getElementCount() {
		if (readPos == -1) {
			return 0;
		} else if (writePos >= readPos) {
			return writePos - readPos + 1;
		} else {
			return buffer.length + 1 - (readPos - writePos);
		}
	}

	private int writeToBuffer(final byte b) {
		int write = 0;
		if (buffer.length - getElementCount() > 0) {
			if (writePos == -1) {
				writePos = 0;
				readPos = 0;
			} else if (writePos == buffer.length - 1) {
				writePos = 0;
			} else {
				writePos++;
			}
			buffer[writePos] = b;
			write = 1;
		}
		return write;
	}

	private int readFromBuffer() {
		final int bytes = getElementCount();
		int idx = -1;
		if (bytes > 0) {
			idx = readPos;
			if (bytes == 1) {
				writePos = -1;
				readPos = -1;
			} else {
				if (readPos == buffer.length - 1) {
					readPos = 0;
				} else {
					readPos++;
				}
			}
			// The byte is sign-extended to int, so stored values 128 to 255 come back negative.
			return buffer[idx];
		}
		return idx;
	}

	/**
	 * Stores min(free, len) bytes just after writePos; returns 0 when the queue is full or len is
	 * not positive.
	 */
	public synchronized int write(final byte[] b, final int off, final int len) throws IOException {
		int free = buffer.length - getElementCount();

		int bytesToWrite = 0;
		if (free != 0 && len > 0) {
			bytesToWrite = Math.min(free, len);
			if (writePos == -1) {
				writePos = 0;
				readPos = 0;
			} else if (writePos == buffer.length - 1) {
				writePos = 0;
			} else {
				writePos++;
			}
			// With capacity 8, writePos advanced to 5 and 5 bytes to write: n = 3 fills slots 5 to
			// 7, the other 2 wrap to slots 0 and 1, and writePos ends at 1.
			int n = Math.min(buffer.length - writePos, bytesToWrite);
			System.arraycopy(b, off, buffer, writePos, n);
			writePos = writePos + n - 1;
			if (n < bytesToWrite) {
				System.arraycopy(b, off + n, buffer, 0, bytesToWrite - n);
				writePos = bytesToWrite - n - 1;
			}
		}
		return bytesToWrite;
	}

	public synchronized int write(final int b) throws IOException {
		return writeToBuffer((byte) b);
	}

	public synchronized int read() throws IOException {
		return readFromBuffer();
	}

	public synchronized void clear() {
		writePos = -1;
		readPos = -1;
	}

	public int getSize() {
		return buffer.length;
	}

	public synchronized int read(final byte[] b, final int off, final int len) throws IOException {
		int bytesToRead = -1;
		final int bytes = getElementCount();
		if (bytes != 0) {
			bytesToRead = Math.min(bytes, len);
			// Copies up to the array end first, then wraps to slot 0; with len 0 and a non-empty
			// queue the result is 0.
			int n = Math.min(bytesToRead, buffer.length - readPos);
			System.arraycopy(buffer, readPos, b, off, n);
			readPos = readPos + n;
			if (n < bytesToRead) {
				System.arraycopy(buffer, 0, b, off + n, bytesToRead - n);
				readPos = bytesToRead - n;
			}
			// A copy that ends on the last slot leaves readPos one past the end, so it wraps here.
			if (readPos == buffer.length) {
				readPos = 0;
			}
			// Taking every stored byte resets the queue to its empty state.
			if (bytesToRead == bytes) {
				writePos = -1;
				readPos = -1;
			}
		}
		return bytesToRead;
	}

	public int read(final byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads and discards up to count bytes through a temporary array. A count of zero or less, or
	 * one not below the capacity, skips nothing, and an empty queue yields -1.
	 */
	public long skip(final long count) throws IOException {
		if (count > 0 && count < buffer.length) {
			byte b[] = new byte[(int) count];
			return read(b);
		}
		return 0;
	}
}
