/*
 * Splits an ADTS AAC byte stream into frames and builds the RTSP description of the audio from the
 * header of the first frame. parseStreamMetadata reads and consumes that first frame and stores
 * the channel count, sample-rate index, profile and frame duration. The getters, getExtraData and
 * getFormatData then report these values; before parseStreamMetadata runs they give zeros, or
 * 96000 for the sample rate.
 */
package com.norvazo.utils.media;

import java.io.InputStream;

public class RTSPAACStream extends RTSPStream {

	private byte[] headers = new byte[7];
	
	private static String format = "MPEG4-GENERIC";

	/**
	 * Indexed by the 4-bit ADTS sampling-frequency index, so all 16 entries are reachable; the
	 * last three have no rate and hold 0.
	 */
	static int[] samplingFrequencyTable = {96000, 88200, 64000,
		48000, 44100, 32000,
		24000, 22050, 16000,
		12000, 11025, 8000,
		7350, 0, 0, 0 };

	private int channelNumber;
	private int freqIndex;
	private int microsPerFrame;
	private int profile;

	private int octetCount;


	protected RTSPAACStream(InputStream in) {
		super(in);
	}

	/**
	 * Builds the fmtp attribute text, with a leading space, for the AAC-hbr payload; its config
	 * value depends on fields set by parseStreamMetadata.
	 */
	public String getExtraData() {
		String fmtpConfig = RTSPUtils.getConfigLine(this.getProfile(), this.getChannels(), this.getSampleRateIndex());
		return new String(" streamtype=5;profile-level-id=1;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3;config="+fmtpConfig);
	}

	public String getFormatData() {
		return new String(" "+format+"/"+this.getSampleRate());
	}

	public int getNextFrame(byte[] frame) throws Exception {
		return getNextFrame(frame, true);
	}

	public void parseStreamMetadata() throws Exception {
		
		byte[] dummyFrame = new byte[16000];
		getNextFrame(dummyFrame, false);
		
		if (!((RTSPUtils.getUnsigned(dummyFrame[0]) == 0xFF)&&((RTSPUtils.getUnsigned(dummyFrame[1])&0xF0) == 0xF0)))
			throw new IllegalStateException("Bad 'syncword' at start of ADTS file");

		// The 3-bit channel configuration spans the low bit of byte 2 and the top two bits of byte
		// 3; configuration 0 is reported as 2 channels.
		channelNumber = ((RTSPUtils.getUnsigned(dummyFrame[2])&0x01)<<2) | ((RTSPUtils.getUnsigned(dummyFrame[3])&0xC0)>>6);
		channelNumber = (channelNumber==0 ? 2 : channelNumber);

		// Bits 2 to 5 of byte 2 hold this index; the top two bits of the same byte give the
		// profile.
		freqIndex =  ((RTSPUtils.getUnsigned(dummyFrame[2])&0x3C ) >> 2);

		// Zero-rate indexes leave microsPerFrame unchanged; at 48000 Hz it is 1024000000 / 48000 =
		// 21333.
		if (samplingFrequencyTable[freqIndex]>0)
			microsPerFrame = (1024*1000000) / (samplingFrequencyTable[freqIndex]);
		
		profile = (RTSPUtils.getUnsigned(dummyFrame[2])&0xC0)>>6;
	}

	/**
	 * Returns the bytes stored in frame: header and CRC when skipMetadata is false, plus the
	 * payload; -1 if the stream ends during the header or the payload.
	 */
	private int getNextFrame(byte[] frame, boolean skipMetadata) throws Exception {

		if (!readFully(headers, 0, headers.length)) return -1;

		int offset =0;
		if (!skipMetadata){
			System.arraycopy(headers, 0, frame, 0, headers.length);
			offset = headers.length;
		}
		//the 7-byte ADTS header has been read

		int protection_absent = RTSPUtils.getUnsigned(headers[1])&0x01;
		// The 13-bit length includes the header and CRC; for example, bytes 3 to 5 of 0x01, 0x00
		// and 0x20 give (1<<11)|0|1 = 2049.
		int frame_length = ( (RTSPUtils.getUnsigned(headers[3])&0x03) << 11)
		| ((RTSPUtils.getUnsigned(headers[4])) << 3)
		| ((RTSPUtils.getUnsigned(headers[5])&0xE0) >> 5);
		//we have total frame length... which includes header (either 7 or 9)...
		int numBytesToRead = (frame_length > headers.length) ? (frame_length-headers.length) : 0;

		/* skip or copy the crc */
		if (protection_absent == 0){
			if(skipMetadata){
				skip(2);
			} else {
				read(frame, offset, 2);
				offset += 2;
			}
			// With a CRC the payload is two bytes shorter, so a 371-byte frame leaves 371 - 7 - 2
			// = 362 bytes.
			if (numBytesToRead>2) numBytesToRead -= 2;
			else numBytesToRead = 0;
		}

		int numBytesRead = 0;

		// payload beyond the capacity of the frame buffer is skipped
		int numBytesToSkip = 0;
		// With a 16000-byte buffer, an offset of 9 and 20000 bytes due, 15991 bytes are read and
		// 4009 skipped, so the next call still starts at a header.
		if (numBytesToRead > frame.length-offset) {
			numBytesToSkip = numBytesToRead - Math.max(frame.length-offset, 0);
			numBytesToRead -= numBytesToSkip;
		}

		while (numBytesToRead>0) {
			int result = read(frame, offset+numBytesRead, numBytesToRead);
			if (result==-1) return -1;
			numBytesToRead -= result;
			numBytesRead += result;
		}

		while (numBytesToSkip>0) {
			long skipped = skip(numBytesToSkip);
			if (skipped<=0) break;
			numBytesToSkip -= skipped;
		}

		//never report a negative payload size
		if (numBytesRead<0)
			numBytesRead = 0;
		
		octetCount = numBytesRead;
		
		return offset + numBytesRead;
	}

	public int getSampleRate(){
		return samplingFrequencyTable[freqIndex];
	}
	
	public int getSampleRateIndex(){
		return freqIndex;
	}

	public int getChannels(){
		return channelNumber;
	}

	public int getMicrosPerFrame() {
		return microsPerFrame;
	}

	public int getProfile() {
		return profile;
	}

	public int getOctetCount() {
		return octetCount;
	}
	
}
