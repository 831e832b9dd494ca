/*
 * Plays an AAC stream by filling a fixed-size buffer from the input, decoding it with AACDecoder
 * and feeding each PCM block to a WavePlayer until stopping is set or the stream ends. play blocks
 * its caller; stop, called from another thread, sets the volatile stopping flag, stops the
 * WavePlayer and waits on this object's monitor until play's finally block sets stopped and
 * notifies. A new play first waits for the previous one to finish cleanup.
 */
package com.mirabex.aacplayer;

import com.mirabex.ffmpeg.AACDecoder;
import com.mirabex.media.WavePlayer;
import com.norvazo.logging.LogFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class AACPlayer {

	private Runnable onAudioStarted;
	/**
	 * Set to 3 per play; after the third loaded block it reaches 0, the callback runs, and -1
	 * keeps it from running again.
	 */
	private int onAudioStartedCounter;
	public void setOnAudioStarted(Runnable onAudioStarted) {
		this.onAudioStarted = onAudioStarted;
	}
	
	private WavePlayer wavePlayer;
	private volatile boolean stopping = false;
	private volatile boolean stopped = true;
	
	public void play(InputStream inputStream) throws Exception {
		waitStopped();
		onAudioStartedCounter = 3;
		stopping = false;
		stopped = false;
		AACDecoder aacDecoder = new AACDecoder();
		
		try {
			if(!aacDecoder.init())
				throw new RuntimeException("can't init AACDecoder");
			
			wavePlayer = null;
			
			int inputBufferSize = aacDecoder.getInputBufferSize(); 
			byte[] buffer = new byte[inputBufferSize];
			int bytesReadCount;

			// The first fill goes to prepare, before the sample rate and channel count are read.
			bytesReadCount = fillBuffer(inputStream, buffer, aacDecoder, inputBufferSize);
			aacDecoder.prepare(buffer, bytesReadCount);
			
			short[] pcm;
			short[][] pcmList;
			final int pcmListCount = 3;
			int pcmListIndex = 0;

		
			int desiredLevel = 300000;
			
			int samplerate = aacDecoder.getSamplerate();
			int channel_count = aacDecoder.getChannelsCount();
			
			if (channel_count > 2)
				throw new RuntimeException("Too many channels ("
						+ aacDecoder.getChannelsCount() + ")");


			pcmList = new short[pcmListCount][];

			wavePlayer = new WavePlayer(samplerate, channel_count,
					desiredLevel);

			while (true) {
				bytesReadCount = fillBuffer(inputStream, buffer, aacDecoder, inputBufferSize);
				pcm = aacDecoder.decode(buffer, bytesReadCount);
				
				pcmList[pcmListIndex] = pcm;
				
				pcm = pcmList[pcmListIndex];
				
				if(stopping)
					break;

				wavePlayer.load(pcm, pcm.length);
				if(onAudioStartedCounter > 0)
					onAudioStartedCounter--;
				
				if(onAudioStartedCounter == 0) {
					onAudioStartedCounter = -1;
					if(onAudioStarted != null)
						onAudioStarted.run();
				}
				
				if(stopping)
					break;

				pcmListIndex = (pcmListIndex + 1) % pcmListCount;
				Thread.yield();
				if(stopping)
					break;

			}
		} finally {
			// Runs on stop, end of stream or any failure; stopped is set only after the decoder is
			// released, then notify wakes a thread in waitStopped.
			stopping = false;

			if(wavePlayer != null) wavePlayer.stop();
			aacDecoder.release();
			stopped = true;
			synchronized (this) {
				notify();
			}
		}		
	}

	private void waitStopped() {
		synchronized (this) {
			while(!stopped)
				try {
					wait();
				} catch (InterruptedException ignore) 
				{
				}
		}
		
	}

	/**
	 * Reads the buffer size minus the bytes the decoder kept, e.g. 4096 with 1000 left reads 3096.
	 * It loops because read may return fewer bytes, and returns 0 when no refill is needed.
	 */
	private int fillBuffer(InputStream is, byte[] buffer, AACDecoder aacDecoder, int inputBufferSize) throws IOException {
		int bytesReadCount = inputBufferSize
				- aacDecoder.getLeftBytesAfterLastDecode();
		if (aacDecoder.isNeedRefillBufferAfterLastDecode()) {
			int totalRead = 0;
			do {
				int read = is.read(buffer, totalRead, bytesReadCount - totalRead);
				if (read < 0)
					throw new EOFException("end of the AAC stream");
				totalRead += read;
			} while (totalRead < bytesReadCount);
		} else
			bytesReadCount = 0;
		return bytesReadCount;
	}
	
	public void stop() {
		LogFactory.get().i(AACPlayer.class, "stopping");
		stopping = true;
		if(wavePlayer != null)wavePlayer.stop();
		LogFactory.get().i(AACPlayer.class, "wavePlayer stopped");
		this.waitStopped();
		LogFactory.get().i(AACPlayer.class, "stopped");
	}
	
}
