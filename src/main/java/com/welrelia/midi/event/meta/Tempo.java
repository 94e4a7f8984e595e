package com.welrelia.midi.event.meta;

import com.welrelia.midi.event.MidiEvent;

/**
 * Set tempo meta event (FF 51): microseconds per quarter note.
 */
public class Tempo extends MidiEvent {

    private int mpqn;

    public Tempo(long tick, int mpqn) {
        super(tick);
        this.mpqn = mpqn;
    }

    public float getBpm() {
        return 60000000f / mpqn;
    }
}
