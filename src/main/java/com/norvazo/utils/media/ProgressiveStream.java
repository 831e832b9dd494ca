package com.norvazo.utils.media;

import com.norvazo.logging.LogFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class represent the InputStream which is able to make media streaming
 * data available prior to full download.
 * 
 */
public class ProgressiveStream extends FilterInputStream {

    /**
     * Ring buffer shared by the reader and the buffering thread; its capacity is totalBuffer
     * bytes.
     */
    private ByteQueue queue;
    private ConnectionThread thread;
    private volatile long totalRead;
    /**
     * Once buffering has started, a read pauses when at most this many bytes are queued and the
     * request is at least as large.
     */
    private int pauseBytes = 32000;
    /**
     * A paused read resumes only when more than this many bytes are queued, so it should stay
     * above pauseBytes or reads will pause and resume over and over.
     */
    private int restartBytes = 64000;
    /**
     * The first read is held back until more than this many bytes have been downloaded in total.
     */
    private int startBuffer = 96000;
    private int totalBuffer = 400000;
    /**
     * Monitor the buffering thread waits on when the queue is full; readers notify it once the
     * queue is less than half full.
     */
    private Object lock = new Object();

    private volatile boolean _stop = false;

    /**
     * Size of each read from the source stream; the constructor only accepts values below
     * startBuffer.
     */
    private int read_chunk = 256;
    private volatile boolean bufferingComplete = false;

    /**
     * Listeners are called from the buffering thread, not from the reader's thread.
     */
    private boolean bufferStateChangeNotification = false;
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
    protected ProgressiveStream(InputStream in) {
        super(in);
        listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
        init();
    }

    /**
     * Constructor
     * 
     * @param in
     *            - input stream where to take data for buffering
     * @param params
     *            - table with properties for stream
     */
    public ProgressiveStream(InputStream in, HashMap<String, Integer> params) {
        super(in);
        listeners = new CopyOnWriteArrayList<ProgressiveStreamListener>();
        // Each setting is taken only when it is in range and otherwise keeps its default. The
        // order matters: startBuffer is checked against the already chosen totalBuffer, and
        // read_chunk against startBuffer.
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
            // The step is not range-checked; a value of zero or less fires the listener on every
            // chunk.
            bufferStateChangeNotificationStep = value;
        }
        if (params.containsKey(MediaSettings.SETTING_TOTAL_BUFFER)) {
            final int value = params.get(MediaSettings.SETTING_TOTAL_BUFFER);
            // For example, 2000000 or more is ignored and the buffer stays at 400000 bytes.
            if (value > 0 && value < 2000000) {
                totalBuffer = value;
                // Defaults the smaller queue cannot hold are halved to fit it, or reads would wait
                // for them forever.
                if (startBuffer >= totalBuffer) startBuffer = totalBuffer / 2;
                if (restartBytes >= totalBuffer) restartBytes = totalBuffer / 2;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_START_BUFFER)) {
            final int value = params.get(MediaSettings.SETTING_START_BUFFER);
            if (value > 0 && value < totalBuffer) {
                startBuffer = value;
            }
        }
        if (params.containsKey(MediaSettings.SETTING_READ_CHUNK)) {
            final int value = params.get(MediaSettings.SETTING_READ_CHUNK);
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
        // Must come last so the queue is sized with the final totalBuffer.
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

    /**
     * Remove buffer state change listener from the list
     * 
     * @param listener
     *            - listener to remove
     * @return - {@code true} if the listener was in the list
     */
    public boolean removeListener(ProgressiveStreamListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Notify listeners about buffer state change
     * 
     * @param targetAmount
     *            - required amount of data to start playing
     * @param loadedAmount
     *            - amount of data loaded so far
     */
    private void fireListener(long targetAmount, long loadedAmount) {
        for (ProgressiveStreamListener listener : listeners) {
            if (listener != null) {
                listener.bufferStateChanged(this, targetAmount, loadedAmount);
            }
        }
    }

    /**
     * Makes the queue and thread only; nothing is downloaded until start() is called.
     */
    private void init() {
        queue = new ByteQueue(totalBuffer);
        thread = new ConnectionThread(queue);
    }

    @Override
    public void close() throws IOException {
        // A second close finds nothing left to stop.
        if (thread == null) return;
        LogFactory.get().i(getClass(), "Closing");
        // Stop flags are set before the wake-up so that a buffering thread woken from wait sees
        // running == false and leaves its loop.
        thread.setRunning(false);
        _stop = true;
        super.close();
        synchronized (lock) {
            lock.notify();
        }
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
        // This single-byte read does no start-up or pause gating; it only wakes the writer when
        // the queue is below half capacity.
        if (available < queue.getSize() / 2) {
            synchronized (lock) {
                lock.notify();
            }
        }
        return queue.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        final ByteQueue queue = this.queue;
        if (queue == null) return -1;
        LogFactory.get().i(getClass(), "Available bytes "+queue.getElementCount()+" before read");
        int read = -1;
        boolean restart_pause = false;
        try {
            // Loops until the call can be served or the stream is closed. After close() it returns
            // -1 without touching the queue.
            while (!_stop) {
                int available = queue.available();
                // For example, with the default 400000-byte queue, the writer is woken when fewer
                // than 200000 bytes are available.
                if (available < queue.getSize() / 2) {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                // After the source ends, whatever remains is returned at once with no pause logic,
                // so the tail of the stream gets drained.
                if (downloadComplete) {
                    read = queue.read(buffer, offset, count);
                    break;
                }
                if (!bufferingComplete) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                }
                else {
                    // A paused read resumes only after the queue rises above restartBytes. This
                    // hysteresis keeps playback from stuttering around pauseBytes.
                    if (restart_pause && available > restartBytes) {
                        read = queue.read(buffer, offset, count);
                        break;
                    }
                    // The && binds tighter than ||, so this enters when already paused, or when
                    // both available <= pauseBytes and available <= count.
                    if (restart_pause || available <= pauseBytes
                            && available <= count) {
                        if (!restart_pause) {
                            restart_pause = true;
                            // Goes round again without sleeping so the restart check is tried once
                            // before the first sleep.
                            continue;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            System.err.println(e.getMessage());
                        }
                    }
                    else {
                        if (available < pauseBytes) {
                        }
                        read = queue.read(buffer, offset, count);
                        break;
                    }
                }
            }
        } finally {
            LogFactory.get().i(getClass(), "Available bytes "+queue.getElementCount()+" after read");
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
        // Skips bytes in the queue only and does no buffering gating.
        final ByteQueue queue = this.queue;
        return queue == null ? 0 : queue.skip(count);
    }

    /**
     * Starts internal buffering thread.
     */
    public void start() {
        thread.start();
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
                
                byte[] data = new byte[read_chunk];
                int len = 0;
                while (isRunning()) {
                    // A new chunk is read only after the previous one has been written to the
                    // queue in full; offset tracks a partly written chunk.
                    if (offset == 0) {
                        len = in.read(data);
                        if (-1 == len) {
                            break;
                        }
                        totalRead = totalRead + len;
                        if (bufferStateChangeNotification) {
                            // If totalRead falls below the last notified value, the mark is moved
                            // back instead of firing the listener.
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
                    written = queue.write(data, offset, len - offset);
                    if (written < len - offset) {
                        offset = offset + written;
                        // queue is full, wait until the reader frees space
                        synchronized (lock) {
                            // Blocks until a reader drains the queue below half capacity or
                            // close() notifies. The write is then retried with the rest of the
                            // chunk. A close() that came first leaves no notify to wait for.
                            if (isRunning()) lock.wait();
                        }
                    }
                    else {
                        offset = 0;
                    }
                    // Checked against total bytes downloaded, not bytes queued, so a reader that
                    // skips or consumes early does not hold this back.
                    if (!bufferingComplete && totalRead > startBuffer) {
                        bufferingComplete = true;
                    }
                    Thread.yield();
                }
            } catch (Exception e) {

            }
            // Set on end of stream and on any exception, including after close(), so readers
            // return what is left in the queue instead of waiting.
            downloadComplete = true;
            queue = null;
        }

    }
}
