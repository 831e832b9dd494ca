/*
 * Buffers the source of an RTSPAACHE2Stream into a ByteQueue on a background thread so that reads
 * can begin before the download ends. The constructors fix the thresholds, and init builds the
 * queue and the ConnectionThread; parseStreamMetadata starts that thread. The thread copies chunks
 * into the queue and waits on lock while the queue is full. It sets bufferingComplete once more
 * than startBuffer bytes have arrived, and downloadComplete when the source ends, fails or is
 * stopped. Reads wait until buffering completes, notify the writer whenever the queue is under
 * half full, and pause when it runs low until restartBytes are queued. close stops both sides and
 * drops the queue.
 */
package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class represent the RTSPAACHE2ProgressiveStream which is able to make
 * media streaming data available prior to full download.
 * 
 */
public class RTSPAACHE2ProgressiveStream extends RTSPAACHE2Stream {

    /**
     * Shared by the reader methods and ConnectionThread; its capacity is totalBuffer.
     */
    private ByteQueue queue;
    private ConnectionThread thread;
    /**
     * Counts the bytes taken from the source, and only ConnectionThread adds to it.
     */
    private volatile long totalRead;
    /**
     * A read that finds this many bytes or fewer, and no more than it asked for, pauses until more
     * than restartBytes are queued.
     */
    private int pauseBytes = 32000;
    private int restartBytes = 64000;
    /**
     * The reader waits until more than this many bytes have been downloaded in total.
     */
    private int startBuffer = 96000;
    private int totalBuffer = 400000;
    /**
     * Monitor the writer waits on while the queue is full; readers and close notify it.
     */
    private Object lock = new Object();
    
    
    /**
     * Set only by close; it ends the polling loop in read(byte[], int, int).
     */
    private volatile boolean _stop = false;
    
    /**
     * Sets the size of the thread's source array, which is fixed when the thread starts.
     */
    private int read_chunk = 256;
    private volatile boolean bufferingComplete = false;
    
    private boolean bufferStateChangeNotification = false;
    /**
     * Minimum growth of totalRead between two listener calls.
     */
    private long bufferStateChangeNotificationStep = 4096;
    private volatile long previousStateOfBuffer = 0;
    
    private volatile boolean downloadComplete = false;
    
    
    private List<ProgressiveStreamListener> listeners;
    
    /**
     * Constructor
     * 
     * @param in
     *            - input stream where to take data for buffering
     */
    protected RTSPAACHE2ProgressiveStream(InputStream in) {
        super(in);
        listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
        init();
    }
    
    /**
     * Each setting is applied only when its key is present and its value is in range; otherwise
     * the default stays.
     */
    public RTSPAACHE2ProgressiveStream(InputStream in, HashMap<String, Integer> params) {
        super(in);
        listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
        if (params.containsKey(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION)) {
            final int value = params.get(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION);
            if (1 == value) {
                bufferStateChangeNotification = true;
            }
            else {
                bufferStateChangeNotification = false;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION_STEP)) {
            final int value = params.get(MediaSettings.SETTING_BUFFER_STATE_CHANGE_NOTIFICATION_STEP);
            // Taken without a range check.
            bufferStateChangeNotificationStep = value;
        }
        if (params.containsKey(MediaSettings.SETTING_TOTAL_BUFFER)) {
            final int value = params.get(MediaSettings.SETTING_TOTAL_BUFFER);
            // Example: a capacity of 50000 halves startBuffer and restartBytes to 25000, while
            // pauseBytes keeps 32000.
            if (value > 0 && value < 2000000) {
                totalBuffer = value;
                // Defaults the smaller queue cannot hold are halved to fit it, or reads would wait
                // for them forever.
                if (startBuffer >= totalBuffer) startBuffer = totalBuffer / 2;
                if (restartBytes >= totalBuffer) restartBytes = totalBuffer / 2;
            }
        }
        // Checked after the capacity is settled, so the bound is the final totalBuffer.
        if (params.containsKey(MediaSettings.SETTING_START_BUFFER)) {
            final int value = params.get(MediaSettings.SETTING_START_BUFFER);
            if (value > 0 && value < totalBuffer) {
                startBuffer = value;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_READ_CHUNK)) {
            final int value = params.get(MediaSettings.SETTING_READ_CHUNK);
            // Must stay below the startBuffer resolved just above.
            if (value > 0 && value < startBuffer) {
                read_chunk = value;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_PAUSE_WHEN_LESS)) {
            final int value = params.get(MediaSettings.SETTING_PAUSE_WHEN_LESS);
            if (value > 0 && value < totalBuffer) {
                pauseBytes = value;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_RESTART_WHEN_MORE)) {
            final int value = params.get(MediaSettings.SETTING_RESTART_WHEN_MORE);
            if (value > 0 && value < totalBuffer) {
                restartBytes = value;
            }
        }
        init();
    }
    
    /**
     * Add buffer state change listener to the list
     * 
     * @param listener
     *            - listener to add
     */
    public void addListener(ProgressiveStreamListener listener) {
        listeners.add(listener);
    }
    
    public boolean removeListener(ProgressiveStreamListener listener) {
        return listeners.remove(listener);
    }
    
    /**
     * Called from ConnectionThread, so listeners run on that thread; the copy-on-write list lets
     * them be added or removed while a call is in progress.
     */
    private void fireListener(long targetAmount, long loadedAmount) {
        for (ProgressiveStreamListener listener : listeners) {
            if (listener != null) {
                listener.bufferStateChanged(this, targetAmount, loadedAmount);
            }
        }
    }
    
    private void init() {
        queue = new ByteQueue(totalBuffer);
        thread = new ConnectionThread(queue);
    }
    
    @Override
    public void close() throws IOException {
        // A second close finds nothing left to stop.
        if (thread == null) return;
        LogFactory.get().i(getClass(), "Closing");
        // Stopping the writer before the notify below lets a writer woken from lock.wait see it is
        // stopped and leave its loop.
        thread.setRunning(false);
        _stop = true;
        super.close();
        synchronized (lock) {
            lock.notify();
        }
        // A read already in progress keeps its local reference; later calls see null.
        queue = null;
        thread = null;
        LogFactory.get().i(getClass(), "Closed");
    }
    
    @Override
    public int read() throws IOException {
        // close() nulls the field, so a read keeps its own reference, and returns -1 after close().
        final ByteQueue queue = this.queue;
        if (queue == null) return -1;
        int available = queue.available();
        // Wakes a writer blocked on a full queue once a reader has drained it below half capacity.
        if (available < queue.getSize() / 2) {
            synchronized (lock) {
                lock.notify();
            }
        }
        return queue.read();
    }
    
    /**
     * Returns -1 if close happens before any bytes are handed out.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        final ByteQueue queue = this.queue;
        if (queue == null) return -1;
        int read = -1;
        boolean restart_pause = false;
        while (!_stop) {
            int available = queue.available();
            if (available < queue.getSize() / 2) {
                synchronized (lock) {
                    lock.notify();
                }
            }
            // Once the source has ended, the remaining bytes are handed out with no thresholds.
            if (downloadComplete) {
                read = queue.read(buffer, offset, count);
                break;
            }
            // Polls every 100 ms until more than startBuffer bytes have been downloaded.
            if (!bufferingComplete) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
            } else {
                // While paused, resumes only when more than restartBytes are queued.
                if (restart_pause && available > restartBytes) {
                    read = queue.read(buffer, offset, count);
                    break;
                }
                // The && binds tighter, so the test is restart_pause or (available <= pauseBytes
                // and available <= count). With the defaults, 20000 queued and a request for 4096
                // reads at once, while 2000 queued and a request for 4096 starts a pause.
                if (restart_pause || available <= pauseBytes
                        && available <= count) {
                    if (!restart_pause) {
                        restart_pause = true;
                        // Tests again at once with the pause flag set, so no sleep is needed if
                        // enough data is already queued.
                        continue;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                } else {
                    if (available < pauseBytes) {
                    }
                    read = queue.read(buffer, offset, count);
                    break;
                }
            }
        }
        
        return read;
    }
    
    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }
    
    @Override
    public int available() throws IOException {
        final ByteQueue queue = this.queue;
        return queue == null ? 0 : queue.available();
    }
    
    @Override
    public long skip(long count) throws IOException {
        final ByteQueue queue = this.queue;
        return queue == null ? 0 : queue.skip(count);
    }
    
    /**
     * A thread may be started only once, and this is the only place where buffering begins.
     */
    @Override
    public void parseStreamMetadata() throws Exception {
        // start buffering before the metadata is read through this stream
        thread.start();
        super.parseStreamMetadata();
    }
    
    /**
     * This inner class is responsible for reading data from input stream and
     * filling {@link ByteQueue} with this data
     * 
     */
    private class ConnectionThread extends Thread {
        
        private volatile boolean running = true;
        private int written = 0;
        private int offset = 0;
        private ByteQueue queue;
        
        /**
         * Default constructor
         * 
         * @param queue
         *            - byte queue for buffer purposes where to store data
         */
        public ConnectionThread(ByteQueue queue) {
            this.queue = queue;
        }
        
        /**
         * Get current state of this thread, running or non-running. When state
         * is {@code true} thread runs.
         * 
         * @return - current running state
         */
        public boolean isRunning() {
            return running;
        }
        
        /**
         * Changes current state of thread.
         * 
         * @param running
         */
        public void setRunning(boolean running) {
            this.running = running;
        }
        
        @Override
        public void run() {
            try {
                
                // read_chunk must be final before the thread starts, because the array size is
                // fixed here.
                byte[] data = new byte[read_chunk];
                int len = 0;
                while (isRunning()) {
                    // offset 0 means the previous chunk was fully queued; otherwise no new read is
                    // done and the remainder of the chunk is retried.
                    if (offset == 0) {
                        len = in.read(data);
                        if (-1 == len) {
                            break;
                        }
                        totalRead = totalRead + len;
                        if (bufferStateChangeNotification) {
                            // Otherwise listeners are told only after totalRead has grown by at
                            // least the step. Example: a step of 4096 and a last report at 8192
                            // fire again at 12288 or more, reporting startBuffer and totalRead.
                            if (totalRead < previousStateOfBuffer) {
                                previousStateOfBuffer = totalRead;
                            }
                            else if (previousStateOfBuffer
                                    + bufferStateChangeNotificationStep <= totalRead) {
                                fireListener(startBuffer, totalRead);
                                previousStateOfBuffer = totalRead;
                            }
                        }
                    }
                    // write returns how many bytes the queue accepted; fewer than offered means it
                    // is full.
                    written = queue.write(data, offset, len - offset);
                    if (written < len - offset) {
                        offset = offset + written;
                        // queue is full, wait until the reader frees space
                        synchronized (lock) {
                            // Waits until a reader frees space or close() notifies, then writes
                            // the rest of the chunk. A close() that came first leaves no notify to
                            // wait for.
                            if (isRunning()) lock.wait();
                        }
                    }
                    else {
                        offset = 0;
                    }
                    // With the defaults and full 256-byte source reads, 96000 is exactly 375
                    // chunks and is not enough, so the flag is set when totalRead reaches 96256.
                    if (!bufferingComplete && totalRead > startBuffer) {
                        bufferingComplete = true;
                    }
                    Thread.yield();
                }
            } catch (Exception e) {
                
            }
            // Reached on end of stream, after close, or on any exception, so waiting readers
            // switch to reading the queue directly.
            downloadComplete = true;
            queue = null;
        }
    }
}
