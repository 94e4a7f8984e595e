package com.welrelia.midi;

import com.welrelia.midi.event.MidiEvent;

import java.util.ArrayList;

/**
 * One track of a MIDI file: its events in file order, each with its absolute tick.
 */
public class MidiTrack {

    private ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();

    public ArrayList<MidiEvent> getEvents() {
        return events;
    }
}
