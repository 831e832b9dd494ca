/*
 * Builds a 48-byte compound RTCP message: a 28-byte sender report followed by a 20-byte source
 * description, both carrying the same ssrc. The constructor fills both arrays, and getpacket
 * copies them back to back into the caller's array, which must hold getlength() bytes.
 */
package com.norvazo.utils.media;

public class RtcpPacket {
    private byte[] srHeader = new byte[28];
    private byte[] sdesHeader;
    
    public RtcpPacket(int ssrc, long rtpTimestamp, int packetCount, int octetCount){
    	srHeader[0] = (byte) 0x80;
    	srHeader[1] = (byte) 0xC8;
    	srHeader[2] = (byte) 0x00;
    	// Length fields count 32-bit words minus one: 6 gives (6+1)*4 = 28 bytes here, and 4 gives
    	// the 20 bytes of the description block.
    	srHeader[3] = (byte) 0x06;
    	
    	srHeader[4] = (byte) (ssrc >> 24);
    	srHeader[5] = (byte) (ssrc >> 16);
    	srHeader[6] = (byte) (ssrc >> 8);
    	srHeader[7] = (byte) (ssrc >> 0);

        // Bytes 8 to 15 hold the wall-clock time in milliseconds at construction. rtpTimestamp,
        // packetCount and octetCount follow as big-endian 32-bit values, and only the low 32 bits
        // of rtpTimestamp are kept.
        long timestamp = System.currentTimeMillis();
    	byte curByte;
    	curByte = 7;
    	
    	while (curByte >= 0) {
        	srHeader[8 + curByte] = (byte) (timestamp >> (8 * curByte));
    		curByte--;
    	}
    	
    	srHeader[16] = (byte) (rtpTimestamp >> 24);
    	srHeader[17] = (byte) (rtpTimestamp >> 16);
    	srHeader[18] = (byte) (rtpTimestamp >> 8);
    	srHeader[19] = (byte) (rtpTimestamp >> 0);
    	
    	srHeader[20] = (byte) (packetCount >> 24);
    	srHeader[21] = (byte) (packetCount >> 16);
    	srHeader[22] = (byte) (packetCount >> 8);
    	srHeader[23] = (byte) (packetCount >> 0);
    	
    	srHeader[24] = (byte) (octetCount >> 24);
    	srHeader[25] = (byte) (octetCount >> 16);
    	srHeader[26] = (byte) (octetCount >> 8);
    	srHeader[27] = (byte) (octetCount >> 0);
    	
    	sdesHeader = new byte[20];
    	sdesHeader[0] = (byte) 0x81;
    	sdesHeader[1] = (byte) 0xCA; 
    	sdesHeader[2] = (byte) 0x00; 
    	sdesHeader[3] = (byte) 0x04; 
    	
    	sdesHeader[4] = (byte) (ssrc >> 24);
    	sdesHeader[5] = (byte) (ssrc >> 16);
    	sdesHeader[6] = (byte) (ssrc >> 8);
    	sdesHeader[7] = (byte) (ssrc >> 0);

       	// The item bytes follow the source id and are padded with zero bytes to fill the block.
       	sdesHeader[8] = 0x01;
       	sdesHeader[9] = 0x07;
       	sdesHeader[10] = 0x46;
       	sdesHeader[11] = 0x44;
       	sdesHeader[12] = 0x4E;
    	sdesHeader[13] = 0x4D;
       	sdesHeader[14] = 0x6F;
     	sdesHeader[15] = 0x48;
     	sdesHeader[16] = 0x6B;
     	sdesHeader[17] = 0x00;
     	sdesHeader[18] = 0x00;
     	sdesHeader[19] = 0x00; 
    }
    
    public int getpacket(byte[] data){
    	int i;
    	
    	for (i=0; i < srHeader.length; i++){
    		data[i] = srHeader[i];
    	}

    	i = 0;
    	int packetStartLength = srHeader.length;
    	
    	for (; i < sdesHeader.length; i++){
    		data[i + packetStartLength] = sdesHeader[i];
    	}
    	return srHeader.length + sdesHeader.length;
    }
    
    public int getlength(){
        return (srHeader.length + sdesHeader.length);
    }
}
