/*
 * Serves one media stream to a single RTSP client. startServer starts a background thread that
 * reads the stream's metadata, listens on the given port, accepts one connection and then closes
 * the listener. The event loop answers OPTIONS and DESCRIBE until SETUP opens the UDP ports, then
 * handles PLAY, PAUSE, OPTIONS and TEARDOWN. PLAY starts a timer whose task pulls frames from the
 * RTSPStream and sends them as RTP packets to the client ports recorded in the shared RTSPSession.
 * serverState is shared by the request thread and the timer thread, and an ERR set by any step
 * ends the session through closeServer.
 */
package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class RTSPProxyServer implements ProxyServer {
	final static String CRLF = "\r\n";
	/**
	 * Values of serverState: INIT after accept, READY after SETUP, PLAYING or PAUSED in the second
	 * phase, and ERR makes the event loop close the server.
	 */
	final static int INIT = 0;
	final static int READY = 1;
	final static int PLAYING = 2;
	final static int ERR = 3;
	final static int PAUSED = 4;
	/**
	 * Fixed session identifier, sent in the Session header of every response except DESCRIBE.
	 */
	final static int RTSP_ID = 123456;
	/**
	 * Milliseconds between frame ticks, passed as the fixed rate to scheduleAtFixedRate.
	 */
	static int FRAME_PERIOD = 46;
	static int CONTROL_FRAME_PERIOD = 500;
	/**
	 * Source identifier written into every RTP header and into the sender report.
	 */
	private static int ssrc = -979044097;

	private int serverPort;
	private Thread serverThread = null;
	private RTSPStream mediaStream;
	private ServerSocket listenSocket = null;
	private Socket rtspSocket;
	private int serverState;
	private DatagramSocket rtpSocket;
	private DatagramSocket rtcpSocket;
	private BufferedReader reader;
	private BufferedWriter writer;
	private boolean rtcpReceiverThreadStarted = false;

	/**
	 * RTCP packet types held as signed bytes, so processRTCPData can compare them directly with a
	 * byte read from the packet; -56 read unsigned is 200.
	 */
	private final byte TYPE_SR = -56;
	private final byte TYPE_RR = -55;
	private final byte TYPE_SDES = -54;
	private final byte TYPE_BYE = -53;
	private final byte TYPE_APP = -52;
	private final byte TYPE_NONE = 0;

	/**
	 * Running totals read by the sender report; the frame task adds one packet and that packet's
	 * payload bytes for each frame sent.
	 */
	private int packetSent = 0;
	private int octetSent = 0;

	// Sends the next media frame as an RTP packet on each tick
	private TimerTask handler = new TimerTask() {
		// One packet object is reused on every tick; setRtpPacketData replaces its payload and
		// header each time.
		RtpPacket rtp_packet = new RtpPacket();

		@Override
		public void run() {
			// While paused no frame is taken and the RTP time stands still.
			if (serverState == PAUSED)
				return;
			// The sequence number advances before the frame is read, so the first packet carries
			// 101 (the session starts at 100), and an end-of-stream tick also uses up a number.
			session.increaseSequenceNumber();
			try {
				// -1 marks the end of the stream; cancelling the timer stops all further ticks.
				int frame_length = mediaStream.getNextFrame(buffer);
				if (frame_length == -1) {
					timer.cancel();
					return;
				}

				rtp_packet.setRtpPacketData(session.getPayloadType(),
						session.getSequenceNumber(), session.getTimeStamp(),
						buffer, ssrc, frame_length);
				int packet_length = rtp_packet.getlength();
				// getlength counts the 12-byte RTP header, the 4 size bytes and the payload, so
				// this array fits exactly what getpacket writes.
				byte[] packet_bits = new byte[packet_length];
				rtp_packet.getpacket(packet_bits);

				senddp = new DatagramPacket(packet_bits, packet_length,
						session.getClientIp(), session.getRtpDestinationPort());
				rtpSocket.send(senddp);
				packetSent++;
				octetSent += rtp_packet.getPayloadSize();
			} catch (Exception ex) {
				LogFactory.get().e(getClass(),
						"failed to sent data to client",
						ex);
				// The request loop only notices ERR after its next request arrives.
				serverState = ERR;
			}

			// The timestamp moves 1024 units per tick, even after a failed send, so the RTP clock
			// stays tied to the tick count.
			session.increaseTimeStamp();
		}

	};

	private DatagramPacket senddp;
	private DatagramPacket controlPacket;
	/**
	 * Builds a sender report from the running counters and the current RTP timestamp, and sends it
	 * from the RTCP socket to the client's RTCP port.
	 */
	private TimerTask controlHandler = new TimerTask() {
		public void run() {
			try {
				RtcpPacket packet = new RtcpPacket(ssrc, session.getTimeStamp(), packetSent,
						octetSent);
				int packet_length = packet.getlength();
				byte[] packet_bits = new byte[packet_length];
				packet.getpacket(packet_bits);

				DatagramPacket datagramPacket = new DatagramPacket(
						packet_bits, packet_length,
						session.getClientIp(),
						session.getRtcpDestinationPort());
				rtcpSocket.send(datagramPacket);
			} catch (Exception ex) {
				LogFactory.get().e(getClass(),
						"failed to sent control data to client",
						ex);
				serverState = ERR;
			}
		}
	};
	private RTSPSession session = new RTSPSession();
	/**
	 * Frame scratch space; getNextFrame must not return a frame longer than 15000 bytes.
	 */
	private byte[] buffer = new byte[15000]; // allocate memory
	/**
	 * Receive buffer for incoming RTCP datagrams; each receive overwrites it.
	 */
	private byte[] controlBuffer = new byte[16000];
	/**
	 * closeServer cancels and clears this timer, and a cancelled Timer cannot schedule again.
	 */
	private Timer timer = new Timer();

	public RTSPProxyServer() {
	}

	@Override
	public String getUrl() {
		return "rtsp://localhost:" + serverPort + "/";
	}

	@Override
	public synchronized boolean startServer(final int port,
			final MediaServerListener listener, InputStream stream) throws Exception {
		// Only an RTSPStream supplies frames and SDP strings, so any other stream is rejected
		// through the listener before a thread starts.
		if (!(stream instanceof RTSPStream)) {
			listener.onFailure(new IOException("bad source stream"));
			return false;
		}
		mediaStream = (RTSPStream) stream;
		session.setPayloadType(RTSPSession.PT_DYNAMIC);
		serverPort = port;
		// All blocking work runs on this thread, so startServer returns true as soon as the thread
		// starts; metadata and port failures reach the caller only through listener.onFailure.
		serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mediaStream.parseStreamMetadata();
				} catch (Exception e) {
					listener.onFailure(e);
					closeServer();
					return;
				}
				try {
					listenSocket = new ServerSocket(port);
				} catch (IOException ex) {
					listener.onFailure(ex);
					if (listenSocket != null) {
						try {
							listenSocket.close();
						} catch (Exception e) {
							LogFactory.get().e(getClass(), "", e);
						}
					}
					closeServer();
					return;
				}
				// onReady fires once the port is bound, before any client connects.
				listener.onReady();
				try {
					// accept runs once, and the finally block closes the listening socket whether
					// or not setup succeeds, so only one client is ever served.
					rtspSocket = listenSocket.accept();
					session.setClientIp(rtspSocket.getInetAddress());
					// The base URL uses the local address the client reached, so DESCRIBE and
					// RTP-Info point back at that same interface.
					session.setServerBaseUrl("rtsp://"
							+ rtspSocket.getLocalAddress().getHostAddress()
							+ ":" + rtspSocket.getLocalPort() + "/");
					serverState = INIT;
					reader = new BufferedReader(new InputStreamReader(
							rtspSocket.getInputStream()));
					writer = new BufferedWriter(new OutputStreamWriter(
							rtspSocket.getOutputStream()));
				} catch (Exception ex) {
					closeServer();
					return;
				} finally {
					try {
						listenSocket.close();
					} catch (IOException e) {
						LogFactory.get().e(getClass(), "", e);
					}
					listenSocket = null;
				}
				enterEventLoop();
			}
		});
		serverThread.start();
		LogFactory.get().i(getClass(), "-----1-started----");
		return true;
	}

	@Override
	public void stopServer() {
		closeServer();
	}

	/**
	 * Runs on the server thread in two phases. Each pass blocks in parseRequest for one request,
	 * and the ERR check comes before the switch because a failed parse returns null.
	 */
	private void enterEventLoop() {
		boolean done = false;
		RtspRequest request;
		while (!done) {
			// read request
			request = parseRequest();
			if (serverState == ERR) {
				closeServer();
				return;
			}
			// process request
			switch (request.getCommand()) {
			case DESCRIBE:
				// send response
				sendDescribeResponse(request);
				break;
			case OPTIONS:
				sendOptionsResponse(request);
				break;
			case SETUP:
				done = true;
				serverState = READY;
				try {
					// Fixed local ports; if any other socket already holds either port, creating
					// these sockets throws.
					rtpSocket = new DatagramSocket(38702); // rtp port
					rtcpSocket = new DatagramSocket(38703); // rtcp port
				} catch (SocketException e1) {
					LogFactory.get().e(getClass(),
							"Couldn`t set UDP ports",
							e1);
					serverState = ERR;
					closeServer();
				}
				// The receiver thread only drains client RTCP datagrams into controlBuffer.
				// closeServer clears the flag and closes the socket, and the blocked receive then
				// throws, which ends the loop.
				rtcpReceiverThreadStarted = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (rtcpReceiverThreadStarted) {
							controlPacket = new DatagramPacket(controlBuffer,
									controlBuffer.length);
							try {
								rtcpSocket.receive(controlPacket);
							} catch (Exception e) {
								rtcpReceiverThreadStarted = false;
								LogFactory
										.get()
										.e(getClass(),
												"Couldn`t receive control packet ",
												e);
								if (rtcpSocket != null)
									rtcpSocket.close();
								break;
							}
						}
					}
				}).start();
				// Send response
				sendSetupResponse(request);
				break;
			// Any other command before SETUP, PLAY included, ends the session.
			default:
				LogFactory.get().i(getClass(), "other: " + request.getCommand());
				serverState = ERR;
				closeServer();
				return;
			}
		}
		// Second phase. Each PLAY while READY starts the frame timer once and moves to PLAYING, so
		// repeated PLAYs are ignored; PAUSE holds the frames until the next PLAY.
		while (true) {
			request = parseRequest();
			if (serverState == ERR) {
				closeServer();
				break;
			}
			switch (request.getCommand()) {
			case OPTIONS:
				sendOptionsResponse(request);
				break;
			case PLAY:
				if (serverState == READY) {
					// send back response
					session.setTimeStamp(Math.abs((int) System
							.currentTimeMillis()));
					sendResponse(request);
					// A delay of 0 sends the first frame at once. This branch only runs from
					// READY, so the task is scheduled a single time, because a TimerTask cannot be
					// scheduled twice.
					timer.scheduleAtFixedRate(handler, 0, FRAME_PERIOD);
					serverState = PLAYING;
				} else if (serverState == PAUSED) {
					sendResponse(request);
					serverState = PLAYING;
				}
				break;
			case PAUSE:
				// PAUSE is answered in any state, but it only changes the state from PLAYING.
				if (serverState == PLAYING)
					serverState = PAUSED;
				sendResponse(request);
				break;
			case TEARDOWN:
				sendResponse(request);
				closeServer();
				return;
			// The state is already ERR, so the next pass ends the loop right after its read.
			default:
				serverState = ERR;
				closeServer();
				break;
			}
		}
	}

	/**
	 * Reads one request: the request line, then header lines up to the first empty line or the end
	 * of input. Each header is split at colons, so the value is the text between the first and
	 * second colon, with its leading space kept. For example, 'Transport:
	 * RTP/AVP;client_port=5000-5001' gives ' RTP/AVP;client_port=5000-5001'. Any exception yields
	 * null and sets ERR.
	 */
	private RtspRequest parseRequest() {
		RtspRequest request = new RtspRequest();
		try {
			String line = reader.readLine();
			if (line != null)
				LogFactory.get().i(getClass(), line);
			request.parseCommand(line);
			line = reader.readLine();
			while (line != null && !"".equals(line)) {
				LogFactory.get().i(getClass(), line);
				StringTokenizer headerToken = new StringTokenizer(line, ":");
				String headerName = headerToken.nextToken();
				String headerValue = headerToken.hasMoreTokens() ? headerToken
						.nextToken() : "";
				request.addHeader(headerName, headerValue);
				line = reader.readLine();
			}
		} catch (Exception ex) {
			LogFactory.get().e(getClass(),
					"Can't parse request",
					ex);
			request = null;
			serverState = ERR;
		}
		return request;
	}

	/**
	 * Each response ends with an empty line and a flush, because the client reads the headers up
	 * to that blank line.
	 */
	private void sendOptionsResponse(RtspRequest request) {
		try {
			writer.write("RTSP/1.0 200 OK" + CRLF);
			writer.write("CSeq: " + request.getSequenceNumber() + CRLF);
			writer.write("Session: " + RTSP_ID + CRLF);
			writer.write("Public: " + "DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, OPTIONS" + CRLF);
			writer.write(CRLF);
			writer.flush();
		} catch (Exception ex) {
			LogFactory.get().e(getClass(), "Can't sent OPTIONS response", ex);
			serverState = ERR;
		}
	}

	/**
	 * Content-Length counts the characters of the SDP body, which equals its byte count only while
	 * the text is ASCII. getFormatData and getExtraData are appended straight after the payload
	 * type number, so they must supply their own separator.
	 */
	private void sendDescribeResponse(RtspRequest request) {
		try {
			writer.write("RTSP/1.0 200 OK" + CRLF);
			writer.write("CSeq: " + request.getSequenceNumber() + CRLF);
			writer.write("Content-Type: application/sdp" + CRLF);
			writer.write("Content-base: " + session.getServerBaseUrl() + CRLF);
			StringBuilder builder = new StringBuilder();
			builder.append("v=0").append(CRLF);
			builder.append("o=a 123456 123457 IN IP4 " + session.getClientIp().getHostAddress()).append(CRLF);
			builder.append("s=MPEG-1 or 2 Audio, streamed by the rphx Media Server").append(CRLF);
			builder.append("t=0 0").append(CRLF);
			builder.append("a=type:broadcast").append(CRLF);
			builder.append("a=control:*").append(CRLF);
			builder.append("a=range:npt=0-").append(CRLF);
			builder.append("m=audio 0 RTP/AVP " + session.getPayloadType()).append(CRLF);
			builder.append("c=IN IP4 0.0.0.0").append(CRLF);
			builder.append("b=AS:96").append(CRLF);
			builder.append("a=rtpmap:" + session.getPayloadType() + mediaStream.getFormatData()).append(CRLF);
			builder.append("a=fmtp:" + session.getPayloadType() + mediaStream.getExtraData()).append(CRLF);
			builder.append("a=control:track1").append(CRLF);
			writer.write("Content-Length: " + builder.length() + CRLF);
			writer.write(CRLF);
			writer.write(builder.toString());
			writer.flush();
		} catch (Exception ex) {
			LogFactory.get().e(getClass(),
					"Can't sent DESCRIBE response", ex);
			serverState = ERR;
		}
	}

	/**
	 * The client's port pair from the Transport header decides where RTP (lower port) and RTCP
	 * (higher port) go. The reply echoes that header with RTP/AVP/UDP shortened to RTP/AVP and
	 * appends the local UDP ports, for example ';server_port=38702-38703'.
	 */
	private void sendSetupResponse(RtspRequest request) {
		try {
			writer.write("RTSP/1.0 200 OK" + CRLF);
			writer.write("CSeq: " + request.getSequenceNumber() + CRLF);
			writer.write("Session: " + RTSP_ID + CRLF);
			PortsRange portsRange = request.getClientPortsRange();
			session.setRtpDestinationPort(portsRange.getMin());
			session.setRtcpDestinationPort(portsRange.getMax());
			String client = request.getTransportHeader().replace("RTP/AVP/UDP", "RTP/AVP");
			writer.write("Transport: " + 
					String.format("%s;server_port=%d-%d\r\n", client, rtpSocket.getLocalPort(), rtcpSocket.getLocalPort()));
			writer.write(CRLF);
			writer.flush();
		} catch (Exception ex) {
			LogFactory.get().e(getClass(), "Can't sent SETUP response", ex);
			serverState = ERR;
		}
	}

	/**
	 * Shared reply for PLAY, PAUSE and TEARDOWN; rtptime reports the session timestamp at the
	 * moment of the reply.
	 */
	private void sendResponse(RtspRequest request) {
		try {
			writer.write("RTSP/1.0 200 OK" + CRLF);
			writer.write("CSeq: " + request.getSequenceNumber() + CRLF);
			writer.write("Range: npt=0.000-" + CRLF);
			writer.write("Session: " + RTSP_ID + CRLF);
			writer.write("RTP-Info: url=" + session.getServerBaseUrl() + "track1;seq=1;rtptime=" + session.getTimeStamp() + CRLF);
			writer.write(CRLF);
			writer.flush();
		} catch (Exception ex) {
			LogFactory.get().e(getClass(), "Can't sent response", ex);
			serverState = ERR;
		}
	}
	/**
	 * Closes each resource and clears its field, so a second call finds nulls and does nothing
	 * more. It also closes the media stream handed to startServer. synchronized keeps the request
	 * thread and a stopServer caller from closing at the same time.
	 */
	private synchronized void closeServer() {
		if (listenSocket != null) {
			try {
				listenSocket.close();
			} catch (Exception ignored) {
			}
		}
		rtcpReceiverThreadStarted = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception ignored) {
			}
			reader = null;
		}
		if (writer != null) {
			try {
				writer.close();
			} catch (Exception ignored) {
			}
			writer = null;
		}
		if (rtspSocket != null) {
			try {
				rtspSocket.close();
			} catch (Exception ignored) {
			}
			rtspSocket = null;
		}
		if (mediaStream != null) {
			try {
				mediaStream.close();
			} catch (Exception ignored) {
			}
			mediaStream = null;
		}
		if (rtpSocket != null) {
			rtpSocket.close();
			rtpSocket = null;
		}
		if (rtcpSocket != null) {
			rtcpSocket.close();
			rtcpSocket = null;
		}

		serverThread = null;
	}


	/**
	 * Walks a compound RTCP packet from startIndex. It keeps only version 2, asks the RR and SDES
	 * handlers for their length in bytes, and recurses at the next packet. SR, BYE and unknown
	 * types give length 0, which ends the walk. Example: an RR whose length field is 7 spans
	 * (7+1)*4 = 32 bytes, so the next packet is read at startIndex+32.
	 */
	private void processRTCPData(byte[] inputs, int startIndex) {
		if (inputs != null && inputs.length >= 4) {
			int version, packetType;
			byte item = inputs[startIndex];

			// The version is the top two bits of the first byte; masking with 3 drops the
			// sign-extended bits of the shifted byte.
			version = (item >> 6) & 3;
			if (version != 2)
				return;

			packetType = inputs[startIndex + 1];

			int headerLength = 0;
			switch (packetType) {
			case TYPE_BYE:
				break;
			case TYPE_SR:
				break;
			case TYPE_RR:
				headerLength = processRR(inputs, startIndex);
				break;
			case TYPE_SDES:
				headerLength = processSDES(inputs, startIndex);
				break;
			}

			if (headerLength > 0 && (headerLength + startIndex) < inputs.length)
				processRTCPData(inputs, startIndex + headerLength);

		}
	}

	/**
	 * Reads bytes 2 and 3 as one unsigned big-endian count of 32-bit words minus one, and converts
	 * it to bytes.
	 */
	private int processRR(byte[] inputs, int startIndex) {
		int headerLength = 0;
		if (inputs != null && inputs.length >= 4) {
			int sl16 = RTSPUtils.getUnsigned(inputs[2 + startIndex]);
			int sl8 = RTSPUtils.getUnsigned(inputs[3 + startIndex]);
			int sl = (sl16 << 8) | sl8;
			headerLength = (sl + 1) * 4;
		}
		return headerLength;
	}

	/**
	 * Applies the same words-minus-one length rule as processRR, read from bytes 2 and 3.
	 */
	private int processSDES(byte[] inputs, int startIndex) {
		int headerLength = 0;
		if (inputs != null && inputs.length >= 4) {
			headerLength = ((inputs[2 + startIndex] << 8) | inputs[3 + startIndex]);
			headerLength = (headerLength + 1) * 4;
		}
		return headerLength;
	}
}
