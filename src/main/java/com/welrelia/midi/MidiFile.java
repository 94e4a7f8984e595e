/*
 * Parses a standard MIDI file into memory. The constructor checks the header chunk, keeps the
 * division value and reads each chunk whole into a byte array, decoding MTrk chunks with
 * readTrack. readTrack walks a chunk with a cursor it shares with readVariable and adds the delta
 * times into absolute ticks. It keeps only note on, note off, tempo and time signature events. The
 * stream is closed in every case, including when parsing throws.
 */
package com.welrelia.midi;

import com.welrelia.midi.event.NoteOff;
import com.welrelia.midi.event.NoteOn;
import com.welrelia.midi.event.meta.Tempo;
import com.welrelia.midi.event.meta.TimeSignature;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A standard MIDI file (format 0 or 1) read from disk: its resolution (ticks per quarter note)
 * and its tracks. Events other than notes, tempo and time signature are skipped.
 */
public class MidiFile {

    private int resolution;
    private ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();

    public MidiFile(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            if (in.readInt() != 0x4D546864) { // "MThd"
                throw new IOException("not a MIDI file: " + file);
            }
            int headerLength = in.readInt();
            in.readUnsignedShort(); // format
            int trackCount = in.readUnsignedShort();
            resolution = in.readUnsignedShort();
            // The header length is usually 6, covering format, track count and division; any extra
            // bytes are skipped so the next read lands on a chunk id.
            in.skipBytes(headerLength - 6);
            // Only MTrk chunks count toward trackCount; a file that ends early makes readInt throw
            // EOFException.
            while (tracks.size() < trackCount) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (id == 0x4D54726B) { // "MTrk"; other chunks are skipped
                    tracks.add(readTrack(data));
                }
            }
        } finally {
            in.close();
        }
    }

    private static MidiTrack readTrack(byte[] d) throws IOException {
        MidiTrack track = new MidiTrack();
        // A one-element array lets readVariable advance the same cursor.
        int[] pos = {0};
        long tick = 0;
        int status = 0;
        while (pos[0] < d.length) {
            tick += readVariable(d, pos);
            int b = d[pos[0]] & 0xFF;
            if (b >= 0x80) {
                pos[0]++;
                // running status holds for channel messages only
                if (b < 0xF0) {
                    status = b;
                }
            } else if (status == 0) {
                throw new IOException("data byte without status at " + pos[0]);
            } else {
                // Running status: the cursor stays on this data byte, which is then read as the
                // first data byte of the previous channel message.
                b = status;
            }
            if (b == 0xFF) {
                int type = d[pos[0]++] & 0xFF;
                int len = (int) readVariable(d, pos);
                int p = pos[0];
                if (type == 0x51 && len >= 3) {
                    // Three big-endian bytes: for example, 07 A1 20 gives 500000 microseconds per
                    // quarter note.
                    int mpqn = ((d[p] & 0xFF) << 16) | ((d[p + 1] & 0xFF) << 8) | (d[p + 2] & 0xFF);
                    track.getEvents().add(new Tempo(tick, mpqn));
                } else if (type == 0x58 && len >= 2) {
                    track.getEvents().add(new TimeSignature(tick, d[p] & 0xFF, d[p + 1] & 0xFF));
                }
                // The cursor skips the whole payload, whether or not it was read.
                pos[0] += len;
            } else if (b == 0xF0 || b == 0xF7) {
                pos[0] += (int) readVariable(d, pos);
            } else {
                int type = b & 0xF0;
                int channel = b & 0x0F;
                int note = d[pos[0]++] & 0xFF;
                if (type == 0xC0 || type == 0xD0) {
                    continue; // one data byte
                }
                int velocity = d[pos[0]++] & 0xFF;
                // A velocity of 0 still yields a NoteOn; types 0xA0, 0xB0 and 0xE0 consume two
                // data bytes and are dropped.
                if (type == 0x90) {
                    track.getEvents().add(new NoteOn(tick, channel, note, velocity));
                } else if (type == 0x80) {
                    track.getEvents().add(new NoteOff(tick, channel, note));
                }
            }
        }
        return track;
    }

    /**
     * Each byte carries seven bits, and the high bit is set while more bytes follow: 0x81 0x48
     * gives (1 << 7) | 0x48 = 200.
     */
    private static long readVariable(byte[] d, int[] pos) {
        long value = 0;
        int b;
        do {
            b = d[pos[0]++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public int getResolution() {
        return resolution;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    public ArrayList<MidiTrack> getTracks() {
        return tracks;
    }
}
