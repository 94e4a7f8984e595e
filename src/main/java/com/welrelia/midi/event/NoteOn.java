package com.welrelia.midi.event;

/**
 * Note on (status 0x9n). A velocity of 0 ends the note, as a note off does.
 */
public class NoteOn extends MidiEvent {

    private int channel;
    private int noteValue;
    private int velocity;

    public NoteOn(long tick, int channel, int noteValue, int velocity) {
        super(tick);
        this.channel = channel;
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    public int getChannel() {
        return channel;
    }

    public int getNoteValue() {
        return noteValue;
    }

    public int getVelocity() {
        return velocity;
    }
}
