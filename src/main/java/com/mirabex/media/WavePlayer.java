/*
 * Plays 16-bit PCM blocks through a streaming AudioTrack on a thread of its own, which the
 * constructor starts right after it starts the track. A producer calls load() once per block: the
 * samples and samplesCount fields form a single hand-off slot guarded by this object's monitor,
 * and run() empties the slot and writes the block to the track in chunks. stop() sets the stopping
 * flag, wakes a waiting thread and releases the track. Because write and release lock the track
 * itself, the release cannot happen in the middle of a write call.
 */
package com.mirabex.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.norvazo.logging.LogFactory;

public class WavePlayer implements Runnable {
    AudioTrack audioTrack;


    // Single hand-off slot between load() and the playback thread:
    // load() waits until the previous block has been taken by run().
    short samples[];
    int samplesCount;

    /**
     * A channels value of 1 selects mono and any other value selects stereo; bufferSize goes to
     * the track as its buffer size in bytes.
     */
    public WavePlayer(int sampleRate, int channels, int bufferSize) {

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
            sampleRate,
            channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize,
            AudioTrack.MODE_STREAM);
        audioTrack.play();

        new Thread(this).start();
    }
    /**
     * run() and its write loop read this flag without holding the monitor, hence volatile; nothing
     * ever clears it, so a stopped player cannot be restarted.
     */
    private volatile boolean stopping;

    public void stop() {
        synchronized (this) {
            stopping = true;
            synchronized (this) {
                LogFactory.get().i(WavePlayer.class, "stopping: sending signal");
                // This wakes one thread blocked in wait(), either load() or run(), so that its
                // loop sees stopping and exits.
                notify();
                LogFactory.get().i(WavePlayer.class, "stopping: signal sent");
                if (audioTrack != null) {
                    LogFactory.get().i(WavePlayer.class, "releasing track");

                    // release и write сериализуются на самом треке.
                    synchronized (audioTrack) {
                        audioTrack.release();
                    }
                    LogFactory.get().i(WavePlayer.class, "track released");
                }
            }
        }
    }

    public void load(short samples[], int lenSamples) {
        synchronized (this) {
            LogFactory.get().i(WavePlayer.class, "Before load");
            // Once stopping is set, load() no longer waits and overwrites the slot, which run()
            // then never plays.
            while (this.samples != null && !stopping) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            samplesCount = lenSamples;
            this.samples = samples;
            notify();
            LogFactory.get().i(WavePlayer.class, "After load");
        }
    }

    @Override
    public void run() {
        while (!stopping) {
            // Wait for sample to be available.
            int localSamplesCount;
            short[] localSamples;
            synchronized (this) {
                // Any loaded block is taken, one with lenSamples 0 too, so the next load() never
                // waits on a block that is not played.
                while (samples == null && !stopping) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                // save values localy
                localSamplesCount = samplesCount;
                localSamples = samples;
                // signal that we want more data
                samples = null;
                samplesCount = 0;
                // This wakes a load() call that is waiting for the slot to be free.
                notify();
            }
            // A block taken at the same moment as stop() is dropped without being written.
            if (stopping) {
                break;
            }

            // Play back the read samples.
            int totalPlayed = 0;

            // Every pass starts again at currentPos 0, and the 50 ms pause comes only before a
            // pass after the first.
            do {
                if (totalPlayed != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {
                        // Unexpected, ignore
                    }
                }
                int currentPos = 0;
                // Each write call takes at most 10000 shorts, so a block of 25000 goes out as
                // 10000, 10000 and 5000; a block of 0 makes a single write of length 0 and ends
                // both loops.
                final int maxFeed = 10000;
                int played = 0;
                do {
                    final int len = Math.min(localSamplesCount - currentPos, maxFeed);
                    int written;
                    // write и release сериализуются на самом треке.
                    synchronized (audioTrack) {
                        written = audioTrack.write(localSamples, currentPos, len);
                    }
                    if (stopping) {
                        break;
                    }
                    // A negative result is an AudioTrack error code; it replaces the running count
                    // so that the check below can see it.
                    if (written < 0) {
                        played = written;
                        break;
                    }

                    played += written;
                    currentPos += written;
                } while (currentPos < localSamplesCount);
                LogFactory.get().i(WavePlayer.class, "loaded " + played +" samples");
                if (played < 0) {
                    LogFactory.get().e(WavePlayer.class, "can't play samples. Played = " + played);
                    // The playback thread ends for good, and later load() calls return at once
                    // without waiting.
                    stopping = true;
                    break;
                }
                totalPlayed += played;
            } while (totalPlayed < localSamplesCount && !stopping);
        }
    }

}
