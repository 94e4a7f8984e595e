package com.wu.main.start;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The phone's recorder, for the start and the tests (src/test/resources/robolectric.properties
 * names it; Robolectric's writes nothing): from start to stop it writes what the microphone hears
 * (the WAV that the system property welrelia.mic.wav names, from its beginning; silence past its
 * end or with none) into its output file, in real time, as 16-bit PCM WAV (no AMR or AAC encoder
 * here). It reports the loudest sample since the last call as getMaxAmplitude and, at the max
 * duration, stops and tells the info listener, as Android's does.
 */
@Implements(MediaRecorder.class)
public class MicRecorder extends ShadowMediaRecorder {

    @RealObject
    private MediaRecorder recorder;
    private Thread thread;
    private volatile boolean running;
    private volatile int peak;

    @Implementation
    @Override
    protected void start() {
        super.start();
        running = true;
        thread = new Thread(this::record, "recorder");
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    @Override
    protected void stop() {
        end();
        super.stop();
    }

    @Implementation
    @Override
    protected void reset() {
        end();
        super.reset();
    }

    @Implementation
    @Override
    protected void release() {
        end();
        super.release();
    }

    @Implementation
    protected int getMaxAmplitude() {
        int max = peak;
        peak = 0;
        return max;
    }

    private void end() {
        running = false;
        try {
            if (thread != null && thread != Thread.currentThread()) thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void record() {
        if (getOutputPath() == null) return; // a file descriptor: not written here
        String mic = System.getProperty("welrelia.mic.wav");
        try (InputStream in = mic != null && new File(mic).isFile() ? AudioSystem.getAudioInputStream(new File(mic)) : null;
             RandomAccessFile out = new RandomAccessFile(getOutputPath(), "rw")) {
            AudioFormat format = in != null ? ((AudioInputStream) in).getFormat() : new AudioFormat(16000, 16, 1, true, false);
            int frame = format.getChannels() * 2, rate = (int) format.getSampleRate();
            long max = getMaxDuration() > 0 ? (long) getMaxDuration() * rate / 1000 : Long.MAX_VALUE;
            out.setLength(0);
            out.write(header(format, 0));
            long begun = System.nanoTime(), frames = 0;
            byte[] buffer = new byte[rate / 10 * frame];
            while (running && frames < max) {
                long due = Math.min(max, (System.nanoTime() - begun) / 1000 * rate / 1000000);
                while (frames < due) {
                    int n = (int) Math.min(due - frames, buffer.length / frame) * frame, got = 0;
                    for (int r; in != null && got < n && (r = in.read(buffer, got, n - got)) > 0; ) got += r;
                    Arrays.fill(buffer, got, n, (byte) 0); // past the microphone's end: silence
                    ByteBuffer samples = ByteBuffer.wrap(buffer, 0, n).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < n; i += 2) peak = Math.max(peak, Math.abs((int) samples.getShort(i)));
                    out.write(buffer, 0, n);
                    frames += n / frame;
                }
                Thread.sleep(20);
            }
            out.seek(0);
            out.write(header(format, frames * frame));
            if (running) { // the max duration: it stops by itself and says so, on the main thread
                running = false;
                MediaRecorder.OnInfoListener listener = getInfoListener();
                if (listener != null) new Handler(Looper.getMainLooper()).post(() ->
                        listener.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0));
            }
        } catch (IOException | UnsupportedAudioFileException e) {
            MediaRecorder.OnErrorListener listener = getErrorListener();
            if (listener != null) new Handler(Looper.getMainLooper()).post(() ->
                    listener.onError(recorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] header(AudioFormat format, long data) {
        int channels = format.getChannels(), rate = (int) format.getSampleRate();
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt((int) (36 + data))
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt((int) data).array();
    }
}
