/*
 * Holds the per-client values that the proxy's request thread and frame timer share: payload type,
 * client address and its RTP and RTCP ports, the base URL, and the RTP sequence number and
 * timestamp. The sequence number starts at 100 and rises by one per call, and the timestamp rises
 * by 1024 per call. RTP headers keep only the low 16 and low 32 bits of these values.
 */
package com.norvazo.utils.media;

import java.net.InetAddress;

public class RTSPSession {
	/**
	 * Payload type that the proxy announces in the SDP and writes into each RTP header.
	 */
	public static final int PT_DYNAMIC = 96;

	private int payloadType;
	private int rtpDestinationPort;
	private int rtcpDestinationPort;
	private long timeStamp;
	private int sequenceNumber = 100;
	private InetAddress clientIp;
	private String serverBaseUrl;

	
	public int getPayloadType() {
		return payloadType;
	}
	
	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType;
	}
	
	public int getRtpDestinationPort() {
		return rtpDestinationPort;
	}
	
	public void setRtpDestinationPort(int rtpDestinationPort) {
		this.rtpDestinationPort = rtpDestinationPort;
	}
	
	public int getRtcpDestinationPort() {
		return rtcpDestinationPort;
	}
	
	public void setRtcpDestinationPort(int rtcpDestinationPort) {
		this.rtcpDestinationPort = rtcpDestinationPort;
	}
	
	public long getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public void increaseTimeStamp() {
		timeStamp += 1024;
	}
	
	public void increaseSequenceNumber() {
		sequenceNumber++;
	}
	
	public InetAddress getClientIp() {
		return clientIp;
	}
	
	public void setClientIp(InetAddress clientIp) {
		this.clientIp = clientIp;
	}

	
	public String getServerBaseUrl() {
		return serverBaseUrl;
	}

	
	public void setServerBaseUrl(String serverBaseUrl) {
		this.serverBaseUrl = serverBaseUrl;
	}
	
}
