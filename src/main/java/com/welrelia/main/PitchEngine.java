/*
 * Scores singing against a melody read from a MIDI file. resetMidiFile parses the file into
 * pitchInfos, one entry per note with its start and length in seconds. It also gives each note a
 * maximum score, scaled so all notes together are worth maxMidiScore, and sets the note range for
 * the UI. startPitch clears earlier results and starts the native engine. jniDataCallback then
 * takes one analysed frame at a time, scores it against the note that covers its time, and stores
 * it as a voice point. When frames move on to another note or into a gap, checkPreNote closes the
 * previous note and reports it; didDoneAudioBeat reports the final total.
 */
package com.welrelia.main;

import android.util.Log;

import com.welrelia.midi.MidiFile;
import com.welrelia.midi.MidiTrack;
import com.welrelia.midi.event.MidiEvent;
import com.welrelia.midi.event.NoteOff;
import com.welrelia.midi.event.NoteOn;
import com.welrelia.midi.event.meta.Tempo;
import com.welrelia.midi.event.meta.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class PitchEngine {
    
    public static interface TsPitchUtilsPlayTime
    {
        void pitchUtilsPlayTime(float aTime, float aTotalTime);
    }
    
    public static interface TsPitchUtilsDidEndAll
    {
        void pitchUtilsDidEndAll(float aScore, float aTotalScore);
    }
    
    public static interface TsPitchUtilsDidDoneNote
    {
        void pitchUtilsDidDoneNote(TSPitchInfo aInfo, float aScore, float aTotalScore);
    }
    
    public static interface TsPitchUtilsDidGenVoiceData
    {
        void pitchUtilsDidGenVoiceData(TSPitchInfo aInfo);
    }
    
    public static interface TsPitchUtilsDidEnterNote
    {
        void pitchEnterNoteCallback(TSPitchInfo aInfo);
    }
    
    static
    {
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("audioengine");                
        } catch (Exception e) {
            Log.e("AudioEngine", e.toString());
        }
    }

    /**
     * Lowest and highest MIDI note numbers in the parsed melody, set by parserMidi; the four
     * fields below them come from calPitchUIParamWithMinNote4UIWithMidiMin.
     */
    public int minMidiNote;
    public int maxMidiNote;
    public int maxMidiNote4UI;
    public int minMidiNote4UI;
    public int validNoteHeight4UI;
    
    /**
     * Running total of closed-note scores, capped at 100 in checkPreNote.
     */
    public float curScore;
    private float curPlaytime;
    private float beatDuration;
    
    /**
     * Note the previous frame fell into; checkPreNote grades it once frames leave it.
     */
    public TSPitchInfo lastPitchInfo;
    
    /**
     * Time covered by one voice point; a note's point count is its duration divided by this.
     */
    private float singleSampleTime_ = 0.023219954f;
    /**
     * Base of the pitch-accuracy curve in calScoreWithNote; below 1, so a larger pitch error gives
     * a lower score.
     */
    private float calLogBase_ = 0.6f;
    /**
     * Cap on one point's pitch deviation in calStabilityWithInfo, and the divisor that maps the
     * mean deviation onto 0..1.
     */
    private float passScale_ = 0.5f;
    
    /**
     * Factor that turns per-frame scores (0..1) into shares of maxMidiScore; set by parserMidi.
     */
    private float midiScoreScale;
    public int maxMidiScore = 100;
    
    public ArrayList<TSPitchInfo> pitchInfos = new ArrayList<TSPitchInfo>();
    
    /**
     * The listeners are static, so every PitchEngine instance shares them, and release on any
     * instance clears them for all.
     */
    public static TsPitchUtilsPlayTime tsPitchUtilsPlayTime;
    public static TsPitchUtilsDidEndAll tsPitchUtilsDidEndAll;
    public static TsPitchUtilsDidDoneNote tsPitchUtilsDidDoneNote;
    public static TsPitchUtilsDidGenVoiceData tsPitchUtilsDidGenVoiceData;
    public static TsPitchUtilsDidEnterNote tsPitchUtilsDidEnterNote;

    
    public PitchEngine() {
        this.initInternalEngineJNI();
    }
    
    /**
     * Must run before startPitch, because parsing sets the note list, the per-note maximum scores
     * and midiScoreScale that scoring uses.
     */
    public void resetMidiFile(String midiFile) {
        this.pitchInfos.clear();
        this.parserMidi(midiFile);
    }
    
    /**
     * Leaves pitchInfos null, so this instance must not be used again: resetMidiFile and
     * startPitch would both dereference it.
     */
    public void release() {
        this.tsPitchUtilsPlayTime = null;
        this.tsPitchUtilsDidEndAll = null;
        this.tsPitchUtilsDidDoneNote = null;
        this.tsPitchUtilsDidGenVoiceData = null;
        this.tsPitchUtilsDidEnterNote = null;
        
        this.lastPitchInfo = null;
        
        if (this.pitchInfos!=null) {
            this.pitchInfos.clear();
            this.pitchInfos = null;
        }
    }
    
    /**
     * Per-note results are cleared before the native engine starts, so frames from an earlier run
     * never mix with new ones.
     */
    public void startPitch(String aBeatFile, String aTargetFile) {
        
        this.clearVoiceRecord();
        this.startPitchEngineJNI(aBeatFile, aTargetFile);
    }
    
    public void stopEngine() {
        this.stopEngineJNI();
    }
    
    public void destoryEngine() {
        this.destoryEngineJNI();
    }
    
    public void pitchUtilsPlayTime(float aTime, float aTotalTime) {
        if (this.tsPitchUtilsPlayTime!=null) {
            this.tsPitchUtilsPlayTime.pitchUtilsPlayTime(aTime, aTotalTime);
        }
    }
    
    public void setTsPitchUtilsPlayTime(TsPitchUtilsPlayTime callback) {
        this.tsPitchUtilsPlayTime = callback;
    }
    
    public void pitchUtilsDidEndAll(float aScore, float aTotalScore) {
        if (this.tsPitchUtilsDidEndAll!=null) {
            this.tsPitchUtilsDidEndAll.pitchUtilsDidEndAll(aScore, aTotalScore);
        }
    }
    public void setTsPitchUtilsDidEndAll(TsPitchUtilsDidEndAll callback) {
        this.tsPitchUtilsDidEndAll = callback;
    }
    
    public void pitchUtilsDidDoneNote(TSPitchInfo aInfo, float aScore, float aTotalScore) {
        if (this.tsPitchUtilsDidDoneNote!=null) {
            this.tsPitchUtilsDidDoneNote.pitchUtilsDidDoneNote(aInfo, aScore, aTotalScore);
        }
    }
    public void setTsPitchUtilsDidDoneNote(TsPitchUtilsDidDoneNote callback) {
        this.tsPitchUtilsDidDoneNote = callback;
    }
    
    public void pitchUtilsDidGenVoiceData(TSPitchInfo aInfo) {
        if (this.tsPitchUtilsDidGenVoiceData!=null) {
            this.tsPitchUtilsDidGenVoiceData.pitchUtilsDidGenVoiceData(aInfo);
        }
    }
    public void setTsPitchUtilsDidGenVoiceData(TsPitchUtilsDidGenVoiceData callback) {
        this.tsPitchUtilsDidGenVoiceData = callback;
    }
    
    public void pitchEnterNoteCallback(TSPitchInfo aInfo) {
        if (this.tsPitchUtilsDidEnterNote!=null) {
            this.tsPitchUtilsDidEnterNote.pitchEnterNoteCallback(aInfo);
        }
    }
    public void setTsPitchUtilsDidEnterNote(TsPitchUtilsDidEnterNote callback) {
        this.tsPitchUtilsDidEnterNote = callback;
    }
    
    /**
     * Closes lastPitchInfo once, using isPast as the guard. It multiplies the note's score by its
     * stability, grades the note, adds the score to curScore and reports it. Grades use the share
     * of maxScore reached: a score of 1.6 out of 2.0 is 0.8, giving grade 1. A note that never had
     * an unmuted frame gets grade 4. It returns false in every path.
     */
    public boolean checkPreNote() {
        if (this.lastPitchInfo!=null && !this.lastPitchInfo.isPast) {
            this.lastPitchInfo.isPast = true;
            float stability = this.calStabilityWithInfo(this.lastPitchInfo);
            this.lastPitchInfo.score *= stability;
            
            if (this.lastPitchInfo.valid) {
                float percentHit = this.lastPitchInfo.score/this.lastPitchInfo.maxScore;
                
                if (percentHit>0.9) {
                    this.lastPitchInfo.noteResult = 0;
                }
                else if (percentHit>0.7) {
                    this.lastPitchInfo.noteResult = 1;
                }
                else if (percentHit>0.2) {
                    this.lastPitchInfo.noteResult = 2;
                }
                else {
                    this.lastPitchInfo.noteResult = 3;
                }
            }
            else {
                this.lastPitchInfo.noteResult = 4;
            }
            // The cap is the literal 100, not maxMidiScore.
            this.curScore += this.lastPitchInfo.score;
            
            if (this.curScore>100) {
                this.curScore = 100;
            }
            
            this.pitchUtilsDidDoneNote(this.lastPitchInfo, this.curScore, this.maxMidiScore);
        }
        
        return false;
    }
    
    /**
     * aIsMute equal to 0 means the frame holds voice. A frame inside a note is scored and appended
     * to that note. When the frame has entered a different note, the previous note is closed first
     * and the enter listener is told. A frame outside every note only closes the previous note.
     */
    public void jniDataCallback(float aTime, float aDuration, float aMainFre, int aIsMute) {
        TSPitchInfo findInfo = this.pitchInfoAtTime(aTime);
        this.curPlaytime = aTime;
        this.beatDuration = aDuration;
        this.pitchUtilsPlayTime(this.curPlaytime, this.beatDuration);
        
        if (findInfo!=null) {
            if (this.lastPitchInfo==null || findInfo!=this.lastPitchInfo) {
                if (this.checkPreNote()) return;
                this.pitchEnterNoteCallback(findInfo);
            }
            
            // Set after checkPreNote, because checkPreNote must still see the note being left.
            this.lastPitchInfo = findInfo;
            
            if (aIsMute==0 && !findInfo.valid) {
                findInfo.valid = true;
            }
            
            // A muted frame is stored with note 0, which falls under the 0.01 threshold that
            // calStabilityWithInfo uses to skip unvoiced points.
            TSPitchVoicePointInfo voicePoint = new TSPitchVoicePointInfo();
            voicePoint.time = aTime;
            if (aIsMute==0) {
                voicePoint.note = TSPitchInfo.midiNote4Frequency(aMainFre);
                float subScore = this.calScoreWithNote(voicePoint.note, findInfo, aTime);
                // One frame adds at most midiScoreScale. maxScore counts the scorable frames times
                // the same scale, so the cap below equals a perfect hit on every scorable frame.
                voicePoint.score = subScore*this.midiScoreScale;
                findInfo.score += voicePoint.score;
                
                if (findInfo.score>findInfo.maxScore) {
                    findInfo.score = findInfo.maxScore;
                }
            }
            else {
                voicePoint.note = 0;
                voicePoint.score = 0;
            }
            
            findInfo.voicePointInfos.add(voicePoint);
            this.pitchUtilsDidGenVoiceData(findInfo);
            
        }
        else {
            this.checkPreNote();
        }
    }
    
    public void didDoneAudioBeat() {
        this.stopEngine();
        this.pitchUtilsDidEndAll(this.curScore, this.maxMidiScore);
    }
    
    /**
     * Returns a factor from 0 to 1 for a note's score. It is 0 when the note was never voiced and
     * 1 for notes of 0.8 s or shorter. Longer notes skip the ignored lead-in and lead-out points
     * and average the voiced notes. Each voiced point's distance from that average is capped at
     * passScale_, and the mean distance d gives 1 - d/passScale_ times the duration weight.
     * Example: d = 0.25 with weight w gives 1 - 0.5w. No voiced point in the window gives 0.
     */
    private float calStabilityWithInfo(TSPitchInfo aInfo) {
        float stability = 0;
        if (!aInfo.valid) {
            stability = 0;
        }
        else if (aInfo.duration<=0.8) {
            stability = 1;
        }
        else {
            float totalNote = 0;
            int startValidIdx = -1, endValidIdx = -1, validCount = 0;
            int preIgn = TSPitchInfo.__inlineIgnorePrePointCount(aInfo.duration);
            int lastIgn = TSPitchInfo.__inlineIgnoreLastPointCount(aInfo.duration);
            for (int i = preIgn; i<aInfo.voicePointInfos.size()-lastIgn; ++i) {
                TSPitchVoicePointInfo point = aInfo.voicePointInfos.get(i);
                if (point.note>0.01) {
                    if (startValidIdx==-1) {
                        startValidIdx = i;
                        endValidIdx = i;
                    }
                    else {
                        endValidIdx = i;
                    }
                    
                    totalNote += point.note;
                    ++validCount;
                }
            }
            if (startValidIdx==-1 && endValidIdx==-1) {
                stability = 0;
            }
            else {
                // Divides by the number of voiced points, so unvoiced points inside the span
                // are left out.
                float averageNote = totalNote/validCount;
                float offsetTotalValue = 0;
                for (int j = startValidIdx; j<=endValidIdx; ++j) {
                    TSPitchVoicePointInfo point = aInfo.voicePointInfos.get(j);
                    if (point.note<=0.01) continue;
                    float offset = Math.abs(point.note-averageNote);
                    if (offset>passScale_) {
                        offset = passScale_;
                    }
                    offsetTotalValue += offset;
                }
                float offsetValue = offsetTotalValue/validCount;
                offsetValue = Math.min(offsetValue, passScale_);
                float stabilityWeight = TSPitchInfo.__inlineStabilityWeightFactor(aInfo.duration);
                stability = 1-offsetValue/passScale_*stabilityWeight;
                
                if (stability>1) {
                    stability = 1;
                }
                else if (stability<0) {
                    stability = 0;
                }
            }
        }
        
        return stability;
    }
    
    /**
     * Frames inside the note's ignored lead-in or lead-out window (ignored point count times
     * singleSampleTime_) score 0. Any other frame scores calLogBase_ raised to the distance in
     * note numbers between target and sung note. A distance of 0 scores 1, 0.5 scores about 0.77,
     * 1 scores 0.6 and 2 scores 0.36.
     */
    private float calScoreWithNote(float aNotef, TSPitchInfo aInfo, float aTime) {
        float score = 0;
        int preIgn = TSPitchInfo.__inlineIgnorePrePointCount(aInfo.duration);
        int lastIgn = TSPitchInfo.__inlineIgnoreLastPointCount(aInfo.duration);
        
        if (aInfo.timestamp+singleSampleTime_*preIgn>=aTime 
                || aInfo.timestamp+aInfo.duration-singleSampleTime_*lastIgn<=aTime) {
            
        }
        else {
            float noteOffset = Math.abs(aInfo.getNote()-aNotef);
            double value = Math.pow(this.calLogBase_, noteOffset);
            if (value>1) {
                value = 1;
            }

            if (value>1) {
                value = 1;
            }

            score = (float)value;
        }
        
        return score;
    }
    
    /**
     * Resets each note's grade to 4, the same grade given to a note with no voiced frame.
     */
    private void clearVoiceRecord() {
        this.lastPitchInfo = null;
        this.curScore = 0;
        this.curPlaytime = 0;
        
        for (TSPitchInfo info : this.pitchInfos) {
            info.voicePointInfos.clear();
            info.noteResult = 4;
            info.isPast = false;
            info.valid = false;
            info.score = 0;
        }
    }
    
    /**
     * Linear scan over a closed interval. At a time where one note ends and the next begins, the
     * note earlier in the list wins.
     */
    private TSPitchInfo pitchInfoAtTime(float aTime) {

        TSPitchInfo info = null;
        for (int i = 0; i<this.pitchInfos.size(); i++) {
            TSPitchInfo temp = this.pitchInfos.get(i);
            if (aTime>=temp.timestamp && aTime<=temp.timestamp+ temp.duration) {
                info = temp;
                break;
            }
        }
        return info;
    }
    
    /**
     * Works in two passes: first it collects notes in ticks, then it converts them to seconds and
     * computes scores. On an IOException the error is printed and nothing more is set, leaving
     * pitchInfos empty and the UI fields unchanged.
     */
    private void parserMidi(String midiFile) {
        MidiFile mf = null;
        try {
            mf = new MidiFile(new File(midiFile));
        } catch (IOException e) {
            System.err.println(e);
            return;
        }

        float curBpm = 0;
        int resulution = mf.getResolution();
        // pitchInfos grows across tracks. Reading stops after the first track at whose end both a
        // tempo and at least one note have been seen.
        for (int index = 0; index<mf.getTrackCount(); index++) {
            MidiTrack mt = mf.getTracks().get(index);
            Iterator<MidiEvent> it = mt.getEvents().iterator();
            while (it.hasNext()) {
                MidiEvent event = it.next();
                if (event.getClass().equals(NoteOn.class)) {
                    NoteOn noteTmp = (NoteOn) event;

                    // A NoteOn with zero velocity ends the matching open note
                    if (noteTmp.getVelocity() == 0) {
                        // Searches backwards for the latest open note (duration still 0) with the
                        // same pitch and channel, and stores the end tick in its duration.
                        for (int i = this.pitchInfos.size()-1; i>=0; --i) {
                            TSPitchInfo info = this.pitchInfos.get(i);
                            
                            if (info.getNote()==noteTmp.getNoteValue() && info.channel==noteTmp.getChannel() && info.duration<0.001f) {
                                info.duration = noteTmp.getTick();
                                break;
                            }
                        }
                    }
                    else {
                        TSPitchInfo info = new TSPitchInfo();
                        info.channel = noteTmp.getChannel();
                        info.setNote(noteTmp.getNoteValue());
                        info.timestamp = noteTmp.getTick();
                        info.velocity = noteTmp.getVelocity();
                        info.duration = 0;
                        this.pitchInfos.add(info);
                    }


                }
                else if (event.getClass().equals(NoteOff.class)) {
                    NoteOff noteTmp = (NoteOff) event;
                    for (int i = this.pitchInfos.size()-1; i>=0; --i) {
                        TSPitchInfo info = this.pitchInfos.get(i);
                        
                        if (info.getNote()==noteTmp.getNoteValue() && info.channel==noteTmp.getChannel() && info.duration<0.001f) {
                            info.duration = noteTmp.getTick();
                            break;
                        }
                    }
                }
                else if (event.getClass().equals(Tempo.class)) {
                    Tempo eventTmp = (Tempo) event;
                    // Only the last tempo read is kept, and parserMidi applies that one tempo to
                    // every note.
                    curBpm = eventTmp.getBpm();
                }
                else if (event.getClass().equals(TimeSignature.class)) {
                    TimeSignature eventTmp = (TimeSignature) event;
                    System.out.println("getNumerator=" + eventTmp.getNumerator()
                            + " " + "dim=" + eventTmp.getRealDenominator());
                }
            }
            
            if (curBpm>0.001 && this.pitchInfos.size()>0) {
                break;
            }
        }
        
        // With no tempo event the MIDI default of 120 bpm applies.
        if (curBpm<0.001) {
            curBpm = 120;
        }
        Iterator<TSPitchInfo> infoIterator = this.pitchInfos.iterator();
        int totalScore = 0;
        if (this.pitchInfos.size()>0) {
            this.maxMidiNote = this.pitchInfos.get(0).getNote();
            this.minMidiNote = this.maxMidiNote;
        }
        while (infoIterator.hasNext()) {
            TSPitchInfo info = infoIterator.next();
            
            // Convert ticks to milliseconds; duration still holds the end tick here
            float time = (long)info.timestamp*60000/curBpm/resulution;
            // Ticks become milliseconds as tick × 60000 / bpm / resolution; the cast to long keeps
            // tick × 60000 in 64-bit. Example: tick 960 at 120 bpm with resolution 480 gives 1000
            // ms, then 1.0 s below.
            float endtime = (long)info.duration*60000/curBpm/resulution;
            
            info.timestamp = time/1000;
            info.duration = (endtime-time)/1000;
            float count = info.duration/singleSampleTime_;
            int preIgn = TSPitchInfo.__inlineIgnorePrePointCount(info.duration);
            int lastIgn = TSPitchInfo.__inlineIgnoreLastPointCount(info.duration);
            // maxScore starts as the number of scorable points: points in the note minus the
            // ignored lead-in and lead-out points.
            info.maxScore = count-preIgn-lastIgn;
            // totalScore is an int, so each compound addition truncates the running sum.
            totalScore += info.maxScore;
            
            this.maxMidiNote = Math.max(info.getNote(), this.maxMidiNote);
            this.minMidiNote = Math.min(info.getNote(), this.minMidiNote);
        }
        
        // With no notes, totalScore stays 0 and this float division gives Infinity.
        this.midiScoreScale = this.maxMidiScore/(float)totalScore;
        
        for (TSPitchInfo info : this.pitchInfos) {
            info.maxScore = info.maxScore*this.midiScoreScale;
        }
        
        float[] uiValue = PitchEngine.calPitchUIParamWithMinNote4UIWithMidiMin(this.minMidiNote, this.maxMidiNote);
        this.maxMidiNote4UI = (int) uiValue[0];
        this.minMidiNote4UI = (int) uiValue[1];
        this.validNoteHeight4UI = (int) uiValue[2];
    }
    
    /**
     * Returns {top, bottom, height}, and height is always 1. When the span is above 35 notes, each
     * end is padded by 1. Otherwise each end is padded by half the span (integer division) plus 1.
     * Example: min 60 and max 72 give span 12, bottom 53 and top 79.
     */
    public static float[] calPitchUIParamWithMinNote4UIWithMidiMin(int aMinMidiNote, int aMaxMidiNote) {
        float[] returnValue = {0,0,0};
        int kUINoteRangeMax = 35;
        returnValue[2] = 1;
        
        int offset = aMaxMidiNote-aMinMidiNote;
        if (offset>kUINoteRangeMax) {
            returnValue[1] = aMinMidiNote-1;
            returnValue[0] = aMaxMidiNote+1;
        }
        else {
            returnValue[1] = aMinMidiNote-offset/2-1;
            returnValue[0] = offset/2+aMaxMidiNote+1;
        }
        
        return returnValue;
    }
    
    private native void initInternalEngineJNI();
    private native void startPitchEngineJNI(String aBeatFile, String aTargetFile);
    private native void stopEngineJNI();
    private native void destoryEngineJNI();
}
