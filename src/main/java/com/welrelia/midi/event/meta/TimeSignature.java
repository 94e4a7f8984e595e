package com.welrelia.midi.event.meta;

import com.welrelia.midi.event.MidiEvent;

/**
 * Time signature meta event (FF 58); the denominator is stored as a power of two.
 */
public class TimeSignature extends MidiEvent {

    private int numerator;
    private int denominator;

    public TimeSignature(long tick, int numerator, int denominator) {
        super(tick);
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getRealDenominator() {
        return 1 << denominator;
    }
}
