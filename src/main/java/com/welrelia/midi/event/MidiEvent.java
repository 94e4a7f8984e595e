package com.welrelia.midi.event;

/**
 * An event of a MIDI track at an absolute tick.
 */
public abstract class MidiEvent {

    protected long tick;

    protected MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }
}
