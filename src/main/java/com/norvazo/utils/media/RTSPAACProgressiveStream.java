/*
 * Buffers an AAC input in a background thread so that frame reads can ride out an uneven network.
 * ConnectionThread copies read_chunk-sized blocks from the underlying stream into a ByteQueue of
 * totalBuffer bytes and waits on lock while the queue is full. Reads notify lock once the queue is
 * below half full. Multi-byte reads wait until more than startBuffer bytes have been downloaded,
 * then pause whenever the queue runs low until restartBytes are queued again. parseStreamMetadata
 * starts the thread before parsing, because parsing reads the first frame from the queue.
 */
package com.norvazo.utils.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RTSPAACProgressiveStream extends RTSPAACStream {

	/**
	 * Byte thresholds on the queue: reads pause below pauseBytes, resume above restartBytes and
	 * start only after startBuffer bytes have been downloaded, while totalBuffer sizes the queue.
	 */
	private int pauseBytes = 32000;
	private int restartBytes = 64000;
	private int startBuffer = 96000;
	private int totalBuffer = 500000;

	private ByteQueue queue;
	private Object lock = new Object();
	private ConnectionThread thread;
	/**
	 * Set by close; it ends the read loop, which then returns -1.
	 */
	private volatile boolean _stop = false;
	
	private int read_chunk = 256;

	/**
	 * The download thread writes this flag and downloadComplete, and readers poll them, hence
	 * volatile; downloadComplete is set when the thread ends for any reason, including end of
	 * stream or an exception.
	 */
	private volatile boolean bufferingComplete = false;
	private volatile long totalRead;

	private boolean bufferStateChangeNotification = false;
	private long bufferStateChangeNotificationStep = 4096;
	private volatile long previousStateOfBuffer = 0;
	private volatile boolean downloadComplete = false;
	
	/**
	 * Copy-on-write, so listeners can be added or removed from other threads while the download
	 * thread iterates over them.
	 */
	private List<ProgressiveStreamListener> listeners;
	
	protected RTSPAACProgressiveStream(InputStream in) {
		super(in);
		listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
		init();
	}

	public RTSPAACProgressiveStream(InputStream in, HashMap<String, Integer> settings) {
		super(in);
		
		listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
		
		// Notification is enabled only when the setting is exactly 1.
		if(settings.containsKey(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION))
		{
			int value = settings.get(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION);
			bufferStateChangeNotification = (1 == value);
		}
		
		if(settings.containsKey(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION_STEP))
		{
			int value = settings.get(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION_STEP);
			bufferStateChangeNotificationStep = value;
		}
		
		// totalBuffer is applied first because the later checks compare against it; values outside
		// 1 to 1999999 are ignored. With 50000, startBuffer and restartBytes both become 25000.
		if(settings.containsKey(MediaSettings.SETTING_TOTAL_BUFFER))
		{	
			int value = settings.get(MediaSettings.SETTING_TOTAL_BUFFER);
			if(value > 0 && value < 2 * 1000 * 1000) {
				totalBuffer = value;
				// Defaults the smaller queue cannot hold are halved to fit it, or reads would wait
				// for them forever.
				if(startBuffer >= totalBuffer) startBuffer = totalBuffer / 2;
				if(restartBytes >= totalBuffer) restartBytes = totalBuffer / 2;
			}
		}
		
		if(settings.containsKey(MediaSettings.SETTING_START_BUFFER))
		{	
			int value = settings.get(MediaSettings.SETTING_START_BUFFER);
			if(value > 0 && value < totalBuffer)
				startBuffer = value;
		}
		
		// read_chunk is bounded by the final startBuffer, so this check must follow the
		// startBuffer setting.
		if(settings.containsKey(MediaSettings.SETTING_READ_CHUNK))
		{	
			int value = settings.get(MediaSettings.SETTING_READ_CHUNK);
			if(value > 0 && value < startBuffer)
				read_chunk = value;
		}

		if(settings.containsKey(MediaSettings.SETTING_PAUSE_WHEN_LESS))
		{	
			int value = settings.get(MediaSettings.SETTING_PAUSE_WHEN_LESS);
			if(value > 0 && value < totalBuffer)
				pauseBytes = value;							
		}

		if(settings.containsKey(MediaSettings.SETTING_RESTART_WHEN_MORE))
		{	
			int value = settings.get(MediaSettings.SETTING_RESTART_WHEN_MORE);
			if(value > 0 && value < totalBuffer)
				restartBytes = value;			
		}
		
		// Runs last so that the queue is sized with the final totalBuffer.
		init();
	}

	public void addListener(ProgressiveStreamListener listener){
		listeners.add(listener);
	}
	
	public boolean removeListener(ProgressiveStreamListener listener){
		return listeners.remove(listener);
	}
	
	private void fireListener(long targetAmount, long loadedAmount){
		for(ProgressiveStreamListener listener : listeners){
			if(listener!=null) listener.bufferStateChanged(this, targetAmount, loadedAmount);
		}
	}
	
	private void init(){
		queue = new ByteQueue(totalBuffer);
		thread = new ConnectionThread(queue);
	}

	/**
	 * Stops the thread and then notifies lock, so a download thread waiting on a full queue wakes
	 * up, sees running is false and exits.
	 */
	public void close() throws IOException {
		thread.setRunning(false);
		_stop = true;
		super.close();
		synchronized(lock){
		   lock.notify();
		}
	}

	/**
	 * Single-byte reads skip the initial-buffering and pause checks; they only wake the writer
	 * when the queue is below half full.
	 */
	public int read() throws IOException {
		int size = queue.available();
		if(size < queue.getSize()/2){
			synchronized(lock){
			   lock.notify();
			}
		}
		return queue.read();
	}

	public int read(byte[] buffer, int offset, int count) throws IOException {
		boolean restart_pause = false;
		while(!_stop){
			int size = queue.available();
			if(size < queue.getSize()/2){
				synchronized(lock){
				   lock.notify();
				}
			}
			
			// Once the download thread has finished, no more data will arrive, so whatever is left
			// in the queue is handed out without waiting.
			if(downloadComplete){
				return queue.read(buffer, offset, count);
			}
			
			if(!bufferingComplete){
				try{
					Thread.sleep(100);
				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			} else {
				// In pause mode the reader sleeps in 100 ms steps until more than restartBytes are
				// queued. With the defaults, a 30000-byte request against 20000 queued bytes waits
				// until over 64000 bytes are available.
				if(restart_pause && size > restartBytes) {
					return queue.read(buffer, offset, count);
				}
				
				if(!restart_pause && (size > pauseBytes || size > count)) {
					return queue.read(buffer, offset, count);
				}
				// The first low reading only arms pause mode; the loop checks the queue once more
				// before any sleep.
				if(!restart_pause) {
					restart_pause = true;
				} else {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
					
				}
			}
		}
		return -1;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int available() throws IOException {
		return queue.available();
	}

	public long skip(long count) throws IOException { 
		return queue.skip(count); 
	}

	/**
	 * The download starts first because the superclass parse reads the first frame through read,
	 * which only gets data once the queue is filling.
	 */
	public void parseStreamMetadata() throws Exception{
		thread.start();
		super.parseStreamMetadata();
	}

	private class ConnectionThread extends Thread {
		private volatile boolean running = true;
		private int written = 0;
		private int offset = 0;
		private ByteQueue queue;

		public ConnectionThread(ByteQueue queue) {
			super();
			this.queue = queue;
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public void run() {

			byte[] b;
			int len = 0;
			try {

				b = new byte[read_chunk];

				while (isRunning()) {

					// offset is non-zero only when part of the last chunk did not fit; the rest of
					// that chunk is retried before reading more.
					if (offset == 0) {

						len = in.read(b);

						if (-1 == len) {
							break;
						}
						totalRead = totalRead + len;

						// Fires each time totalRead has grown by at least the step since the last
						// event, reporting startBuffer as the target. With a step of 4096 and
						// chunks of 256 bytes, it fires every 16 reads.
						if (bufferStateChangeNotification) {

							if (totalRead < previousStateOfBuffer) 
								previousStateOfBuffer = totalRead;
							else if (previousStateOfBuffer + bufferStateChangeNotificationStep <= totalRead) {
								fireListener(startBuffer, totalRead);
								previousStateOfBuffer = totalRead;
							}
						}
					}
					written = queue.write(b, offset, len-offset);

					// queue is full: wait until the reader drains it
					if (written < len-offset) {
						offset += written;
						synchronized(lock){
							// a close() that came first leaves no notify to wait for
							if (isRunning()) lock.wait();
						}
					} else offset = 0;
					
					// Readers start only after more than startBuffer bytes have been read; a
					// shorter source is released through downloadComplete instead.
					if(!bufferingComplete && totalRead > startBuffer)
						bufferingComplete = true;
					
					Thread.yield();
				}
			} catch (Exception e) {
			}
			downloadComplete = true;
		}
	}
	
	
}
