/*
 * Builds one RTP datagram: a 12-byte RTP header, a 4-byte block holding the payload size, then the
 * payload. setRtpPacketData copies the frame and fills the header, and getpacket assembles all
 * three into the caller's array, which must hold getlength() bytes.
 */
package com.norvazo.utils.media;

public class RtpPacket {
    static int HEADER_SIZE = 12;
    
    public int Marker;
    public int PayloadType;
    public byte[] header;
    public byte[] payload;
    public int payload_size;
    private byte[] packetHeaders = new byte[4];
    
    public RtpPacket(){
        Marker = 1;
        header = new byte[HEADER_SIZE];
    }
    
    public void setRtpPacketData(int PType, int Framenb, long Time, 
            byte[] data, int ssrc, int data_length){
        int i;
        payload_size = data_length;
        payload = new byte[data_length];
        for (i = 0; i < payload.length; i++){
            payload[i] = data[i];
        }
        
        header[0] = (byte) 0x80;
        // Marker starts at 1, so payload type 96 gives 128|96 = 224 in byte 1. Bytes 2 and 3 keep
        // only the low 16 bits of the frame number.
        header[1] = (byte) ((Marker << 7) | PType);
        header[2] = (byte) (Framenb >> 8);
        header[3] = (byte) (Framenb >> 0);
        
        header[4] = (byte) (Time >> 24);
        header[5] = (byte) (Time >> 16);
        header[6] = (byte) (Time >> 8);
        header[7] = (byte) (Time >> 0);
        
        header[8] = (byte) (ssrc >> 24);
        header[9] = (byte) (ssrc >> 16);
        header[10] = (byte) (ssrc >> 8);
        header[11] = (byte) (ssrc >> 0);
    }
    
    public int getpayload(byte[] data){
        System.arraycopy(payload, 0, data, 0, payload_size);
        return payload_size;
    }
    
    public int getlength(){
        return payload_size + HEADER_SIZE + 4;
    }
    public int getPayloadSize(){
        return payload_size;
    }
    
    public int getpacket(byte[] data){
    	packetHeaders[0] = 0;
    	packetHeaders[1] = 0x10;
    	// The size fills the top 13 bits of a 16-bit field: 300 gives 300>>5 = 9 and (300&31)<<3 =
    	// 96, so the field is 0x0960, which is 300<<3. A size above 8191 does not fit.
    	packetHeaders[2] =  (byte) (payload_size >> 5);
    	packetHeaders[3] =  (byte) ((payload_size & 31) << 3);
    	
        System.arraycopy(header, 0, data, 0, HEADER_SIZE);
        System.arraycopy(packetHeaders, 0, data, HEADER_SIZE, packetHeaders.length);
        System.arraycopy(payload, 0, data, HEADER_SIZE + packetHeaders.length, payload_size);
        return (payload_size + HEADER_SIZE + packetHeaders.length);
    }
}
