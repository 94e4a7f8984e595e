/*
 * A note off event that MidiFile builds from status 0x8n; the channel is the status byte's low
 * four bits, and the release velocity is not kept.
 */
package com.welrelia.midi.event;

/**
 * Note off (status 0x8n).
 */
public class NoteOff extends MidiEvent {

    private int channel;
    private int noteValue;

    public NoteOff(long tick, int channel, int noteValue) {
        super(tick);
        this.channel = channel;
        this.noteValue = noteValue;
    }

    public int getChannel() {
        return channel;
    }

    public int getNoteValue() {
        return noteValue;
    }
}
