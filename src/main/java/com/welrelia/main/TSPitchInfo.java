/*
 * Holds one note with its timing, a MIDI note and the frequency and key name derived from it, its
 * scores and a list of voice points, and converts all of this to and from JSON. Static helpers
 * convert between MIDI notes, key strings such as "C#3" and frequencies in Hz. Other helpers map a
 * duration to point counts and a weight factor, and a point count to seconds.
 */
package com.welrelia.main;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSPitchInfo {
	private int note; 

	public float maxScore;
	
	public int noteResult;
	
	
	/**
	 * Leaves note at 0, frequency at 0 and midiKey null, because only setNote and the JSON
	 * constructor derive frequency and midiKey.
	 */
	public TSPitchInfo()
    {
        this.voicePointInfos = new ArrayList<TSPitchVoicePointInfo>();
    }
	
	
	
// public Note
    public int getNote() {
		return note;
	}

	// also updates frequency and midiKey
	public void setNote(int note) {
		this.frequency = frequency4Note(note);
		this.note = note;
		this.midiKey = key4Note(note);
	}

	public float timestamp;

	public float duration; 

	public float score; 

	public ArrayList<TSPitchVoicePointInfo> voicePointInfos;

	public boolean valid;
	public boolean isPast; 
	public int channel; 

	public float velocity; 

	private double frequency;
	private String midiKey;
	
	/**
	 * MIDI音高值 
	 * @return MIDI note for a key string such as "C#3"
	 */
	static public int note4Key(String aKey){
		// Keys shorter than two characters return 0. The last character is taken as the octave, so
		// only octaves 0 to 9 parse, and a non-digit there makes parseInt throw. An unrecognized
		// note name keeps key 0, the same as C.
		if(aKey.length()>=2){
			int key = 0;
			String aOctaveStr = aKey.substring(aKey.length()-1,aKey.length());
			String keyStr = aKey.substring(0,aKey.length()-1);
			if(keyStr.equals("C")){
				key = 0;
			}else if(keyStr.equals("C#")){
				key = 1;
			}else if(keyStr.equals("D")){
				key = 2;
			}else if(keyStr.equals("D#")){
				key = 3;
			}else if(keyStr.equals("E")){
				key = 4;
			}else if(keyStr.equals("F")){
				key = 5;
			}else if(keyStr.equals("F#")){
				key = 6;
			}else if(keyStr.equals("G")){
				key = 7;
			}else if(keyStr.equals("G#")){
				key = 8;
			}else if(keyStr.equals("A")){
				key = 9;
			}else if(keyStr.equals("A#")){
				key = 10;
			}else if(keyStr.equals("B")){
				key = 11;
			}
			int aOctave = Integer.parseInt(aOctaveStr);
			// Octave 0 starts at note 24, so "C#3" gives 1 + (3+2)*12 = 61.
			key += (aOctave+2)*12;
			return key;
		}
		return 0;
	}
	
	/**
	 * @return key string for a MIDI note, empty if the octave is below 0
	 */
	static public String key4Note(int aNote){
		String key = "";
		// For example, 61/12 = 5 gives layer 3, and 61%12 = 1 then selects "C#3"; any note below
		// 24 gives a negative layer and returns the empty string.
		int octave = aNote/12;
		int layer = octave-2;
		if(layer<0) return key;
		String octaveStr = String.valueOf(layer);
		switch (aNote%12) {
			case 0:
				key = "C"+octaveStr;
				break;
			case 1:
				key = "C#"+octaveStr;
				break;	
			case 2:
				key = "D"+octaveStr;
				break;
			case 3:
				key = "D#"+octaveStr;
				break;
			case 4:
				key = "E"+octaveStr;
				break;
			case 5:
				key = "F"+octaveStr;
				break;
			case 6:
				key = "F#"+octaveStr;
				break;
			case 7:
				key = "G"+octaveStr;
				break;
			case 8:
				key = "G#"+octaveStr;
				break;
			case 9:
				key = "A"+octaveStr;
				break;
			case 10:
				key = "A#"+octaveStr;
				break;
			case 11:
				key = "B"+octaveStr;
				break;
			default:
				break;
		}
		return key;
	}
	
	/**
	 * 频率值
	 * @return frequency value. (f=440*2^((p‐69)/12)). If p = 69, means f = 440 Hz
	 */
	static public float frequency4Note(int aNote)
	{
		// For example, note 81 gives 440*2^(12/12) = 880 Hz, and note 57 gives 220 Hz.
		return 440.0f*(float)StrictMath.pow(2.0,( aNote-69 )/12.0f);
	}
	
	/**
	 * MIDI音高值
	 * @return MIDI note value. (p=12*log2(f/440)+69). If f = 440 Hz, means p = 69.
	 */
	
	static public float midiNote4Frequency(float aFre)
	{
		// The result is fractional, so 466.16 Hz gives about 70.0. An input of 0 Hz gives log(0),
		// which makes the result negative infinity, and a negative input gives NaN.
		float rate = aFre/440.0f;
		double log = Math.log(rate)/Math.log(2);
		return (float)log*12+69;
	}

	static public int __inlineIgnorePrePointCount(float aDuration)
	{
		// The first test is true exactly when aDuration < 0.35f. Durations below 0.35 give 2,
		// below 0.7 give 3, below 0.9 give 4, below 1.2 give 5, and all longer ones give 6, so 0.8
		// gives 4.
		return (aDuration < 0.2f || aDuration < 0.35f) ? 2 :	// below 0.35f
			(aDuration < 0.45f ? 3 :	// 0.35f-0.45f
			(aDuration < 0.7f ? 3 :	// 0.45f-0.7f
			(aDuration < 0.9f ? 4 :	// 0.7f-0.9f
			(aDuration < 1.2f ? 5 :	// 0.9f-1.2f
			6))));
	}

	static public int __inlineIgnoreLastPointCount(float aDuration)
	{
		// Uses the same thresholds as __inlineIgnorePrePointCount, so both methods return the same
		// count for every duration.
		return (aDuration < 0.2f || aDuration < 0.35f) ? 2 :	// below 0.35f
			(aDuration < 0.45f ? 3 :	// 0.35f-0.45f
			(aDuration < 0.7f ? 3 :	 	// 0.45f-0.7f
			(aDuration < 0.9f ? 4 :		// 0.7f-0.9f
			(aDuration < 1.2f ? 5 :		// 0.9f-1.2f
			6))));
	}

	static public float __inlineStabilityWeightFactor(float aDuration)
	{
		// The combined first test is true exactly when aDuration < 0.7f, so 0.5 gives 0, 0.8 gives
		// 0.1, 1.0 gives 0.3 and 2.0 gives 0.6.
		return (aDuration < 0.2f || aDuration < 0.35f || aDuration < 0.45f || aDuration < 0.7f) ? 0.0f :	// below 0.7f
			(aDuration < 0.9f ? 0.1f :	// 0.7f-0.9f
			(aDuration < 1.2f ? 0.3f :	// 0.9f-1.2f
			0.6f));						// 1.2f and above
	}

	static public float __inlinePoint2Timesec(int aPointCount)
	{
		// Each point counts as 0.023219954 s, so 10 points give about 0.232 s.
		return aPointCount * 0.023219954f;
	}

	public TSPitchInfo(JSONObject jsonObject)
    {
        // optDouble returns NaN for a missing key and optInt returns 0, so absent fields become
        // NaN or 0 rather than failing.
        this.timestamp = (float)jsonObject.optDouble("timestamp");
        this.duration = (float)jsonObject.optDouble("duration");
        this.note = jsonObject.optInt("note");
        this.score = (float)jsonObject.optDouble("score");
        this.maxScore = (float)jsonObject.optDouble("maxScore");
        this.noteResult = jsonObject.optInt("noteResult");
        // midiKey and frequency are not read from the JSON; they are always rebuilt from note, as
        // setNote does.
        this.midiKey = key4Note(note);
        this.frequency = frequency4Note(note);
        this.setVoicePointInfoLis(jsonObject.optJSONArray("voicePointInfos"));
    }

    /**
     * Replaces the whole list. An element that is not a JSON object is skipped after its stack
     * trace is printed, so the list can be shorter than the array.
     */
    private void setVoicePointInfoLis(JSONArray array)
    {
        this.voicePointInfos = new ArrayList<TSPitchVoicePointInfo>();
        int count = array.length();
        for (int i = 0; i < count; i++)
        {
        	try {
        		this.voicePointInfos.add(new TSPitchVoicePointInfo(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

        }
    }
    
    /**
     * Writes note but not frequency or midiKey, because the JSON constructor rebuilds those two
     * from note. put rejects NaN or infinite numbers with a JSONException, so one NaN field stops
     * the remaining puts, and the partly filled object is still returned.
     */
    public JSONObject toJson()
    {
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("timestamp", this.timestamp);
			jsonObject.put("duration", this.duration);
			jsonObject.put("note", this.note);
			jsonObject.put("score", this.score);
			jsonObject.put("maxScore", this.maxScore);
			jsonObject.put("noteResult", this.noteResult);
	
			// The loop runs over a copy of the list, so it reads a fixed snapshot of the entries.
			ArrayList<TSPitchVoicePointInfo> tempList = new ArrayList<TSPitchVoicePointInfo>(this.voicePointInfos);
			JSONArray array = new JSONArray();
			
			for(TSPitchVoicePointInfo voiP:tempList){
				array.put(voiP.toJson());
			}
			
			jsonObject.put("voicePointInfos", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
    }

	public double getFrequency() {
		return frequency;
	}	

	public String getMidiKey() {
		return midiKey;
	}
}
