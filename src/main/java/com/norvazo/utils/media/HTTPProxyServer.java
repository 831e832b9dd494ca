/*
 * Runs a small HTTP server on the loopback address and hands each accepted connection to a
 * subclass's handleRequest on a cached thread pool. startServer checks that the source is an
 * HttpStream, binds the socket, notifies the listener and starts an accept thread. stopServer
 * closes the socket, interrupts that thread, shuts down the pool and closes the media stream.
 * Subclasses build responses from getMediaStream, writeHttpHeaders and copy. A started server
 * refuses another start until it is stopped.
 */
package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HTTPProxyServer implements ProxyServer {

	/**
	 * Used when startServer gets a port of zero or less.
	 */
	private final static int DEFAULT_PORT = 8012;

	static String CRLF = "\r\n";

	private ServerSocket serverSocket = null;

	/**
	 * Set only once the accept thread is running, and cleared by stopServer.
	 */
	private volatile boolean started = false;

	private Thread serverThread = null;

	private ExecutorService pool = null;

	private HttpStream mediaStream;

	private int serverPort;

	protected HttpStream getMediaStream() {
		return mediaStream;
	}

	@Override
	public String getUrl() {
		return "http://localhost:" + serverPort + "/media";
	}

	@Override
	public boolean startServer(int port, MediaServerListener listener, InputStream stream) throws Exception {
		// The started check and the setup run under one lock, so concurrent calls cannot both
		// start the server.
		synchronized (this) {
			if (started) {
				return false;
			}
			// A source of any other type is reported through the listener and nothing is bound.
			if (!(stream instanceof HttpStream)) {
				listener.onFailure(new IOException("bad source stream"));
				return false;
			}
			mediaStream = (HttpStream) stream;
			this.serverPort = (port > 0) ? port : DEFAULT_PORT;
			try {
				// A backlog of 0 makes ServerSocket use its default queue length, and binding to
				// localhost accepts only local connections.
				serverSocket = new ServerSocket(serverPort, 0, InetAddress.getByName("localhost"));
			} catch (Exception e) {
				LogFactory.get().e(HTTPProxyServer.class, "Couldn`t initialize HTTP server", e);
				listener.onFailure(e);
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (Exception e2) {
						LogFactory.get().e(HTTPProxyServer.class, "", e2);
					}
				}
				return false;
			}

			// The socket is already bound here, so connections that arrive before the accept
			// thread starts wait in the backlog.
			listener.onReady();
			pool = Executors.newCachedThreadPool();
			serverThread = new Thread(new Runnable() {
				public void run() {
					// Ends when the thread is interrupted or stopServer nulls the socket. Closing
					// the socket makes a blocked accept throw, which is logged before the
					// condition is checked again.
					while (!Thread.interrupted() && serverSocket != null) {
						Socket connectionSocket = null;
						try {
							connectionSocket = serverSocket.accept();
							pool.execute(new HttpProxyServerThread(connectionSocket));
						} catch (Exception e) {
							LogFactory.get().e(HTTPProxyServer.class, "", e);
							if (connectionSocket != null) {
								try {
									connectionSocket.close();
								} catch (Exception e2) {
								}
							}
						}

					}
				}
			});
			serverThread.start();
			started = true;
			LogFactory.get().i(getClass(), "-----0-started----");
			return true;
		}
	}

	@Override
	public void stopServer() {
		// Each resource is released in its own try, so one failure does not skip the rest. Fields
		// are nulled so that a later start creates new ones.
		LogFactory.get().i(HTTPProxyServer.class, "closing socket");
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Throwable e) {
				LogFactory.get().e(HTTPProxyServer.class, "Unknown error", e);
			}
			serverSocket = null;
		}
		if (serverThread != null) {
			try {
				serverThread.interrupt();
			} catch (Exception e) {
				LogFactory.get().e(HTTPProxyServer.class, "Unknown error", e);
			}
			serverThread = null;
		}
		LogFactory.get().i(HTTPProxyServer.class, "closing pool");
		if (pool != null) {
			try {
				// shutdownNow interrupts running handlers, which lets copy stop at its next
				// interrupt check.
				pool.shutdownNow();
			} catch (Exception e) {
				LogFactory.get().e(HTTPProxyServer.class, "", e);
			}
		}
		LogFactory.get().i(HTTPProxyServer.class, "closing stream");
		if (mediaStream != null) {
			try {
				mediaStream.close();
			} catch (Exception e) {
				LogFactory.get().e(HTTPProxyServer.class, "Unknown error", e);
			}
			mediaStream = null;
		}
		started = false;
		pool = null;
		LogFactory.get().i(HTTPProxyServer.class, "server stopped");
	}

	/**
	 * Copies in chunks of bufferSize until end of stream or interruption. A read of zero bytes
	 * writes nothing and loops again, and interruption is checked only after each read returns.
	 */
	public void copy(final InputStream in, final OutputStream out, final int bufferSize) throws IOException {
		int read;
		byte buf[] = new byte[bufferSize];
		do {
			read = in.read(buf);
			if (read < 0) {
				break;
			} else if (read > 0) {
				out.write(buf, 0, read);
			}
		} while (!Thread.currentThread().isInterrupted());
		LogFactory.get().i(getClass(), "stop copy stream");
	}

	/**
	 * Writes the status line, the fixed headers and the blank line that ends the header block;
	 * write errors are logged, not thrown.
	 */
	protected void writeHttpHeaders(OutputStream out, int httpVersion, String result, boolean keepAlive, String mime,
			long size) {
		try {
			// httpVersion becomes the minor digit, so 0 gives HTTP/1.0.
			write("HTTP/1." + httpVersion + " " + result, out);
			write("Date: " + getRFC2822Date(new Date()), out);
			write("Connection: " + (keepAlive ? "keep-alive" : "close"), out);
			write("Cache-Control: no-cache", out);
			write("Content-Type: " + mime, out);
			write("Accept-Ranges: none", out);
			write("Content-Length: " + Long.toString(size), out);
			write("Server: rphx server", out);
			write("icy-br: 25", out);
			write("", out);
		} catch (IOException e) {
			LogFactory.get().e(getClass(), "", e);
		}
			
	}

	public static String getRFC2822Date(final Date date) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
		// across handler threads. The English locale keeps day and month names independent of the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		return sdf.format(date);
	}

	private void write(final String line, OutputStream stream) throws IOException {
		String s = line + CRLF;
		// getBytes uses the platform default charset.
		final byte b[] = s.getBytes();
		stream.write(b);
	}

	protected abstract void handleRequest(InputStream in, OutputStream out);

	/**
	 * Handles one connection: it passes the socket streams to handleRequest, then closes input,
	 * output and socket, ignoring errors from close.
	 */
	private class HttpProxyServerThread implements Runnable {

		private Socket socket = null;

		public HttpProxyServerThread(final Socket socket) {
			this.socket = socket;
		}

		public void run() {
			InputStream is = null;
			OutputStream os = null;
			try {
				is = socket.getInputStream();
				os = socket.getOutputStream();
				handleRequest(is, os);
			} catch (IOException e) {
				LogFactory.get().e(getClass(), "", e);
			} catch (Exception e) {
				LogFactory.get().e(getClass(), "", e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					}
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
					}
					socket = null;
				}
			}
		}

	}
}
