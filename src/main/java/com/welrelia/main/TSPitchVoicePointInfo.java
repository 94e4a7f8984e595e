/*
 * Holds one timed note value and converts it to and from JSON under the keys time and voiceNote;
 * score is never serialized.
 */
package com.welrelia.main;

import org.json.JSONException;
import org.json.JSONObject;

public class TSPitchVoicePointInfo {
	public float time;
	public float note; // if(beMute). note = -infinity().
	public float score;

	 public JSONObject toJson()
     {
         JSONObject jsonObject = new JSONObject();
         try {
			// A point whose note is negative infinity, as midiNote4Frequency returns for 0 Hz, is
			// written as an empty object.
			if(note != Double.NEGATIVE_INFINITY)
			 {
			     jsonObject.put("time", this.time);
			     jsonObject.put("voiceNote", this.note);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}

         return jsonObject;
     }
	
	
	public TSPitchVoicePointInfo(){
		
	}
	
	public TSPitchVoicePointInfo(JSONObject jsonObject)
    {
		this.time = (float)jsonObject.optDouble("time");
        this.note = (float)jsonObject.optDouble("voiceNote");
    }
}
