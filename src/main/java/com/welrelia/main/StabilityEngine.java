/*
 * Turns a stream of per-frame energy and amplitude into fluctuation points, and can reduce a run
 * of those points to a steadiness score from 0 to 100. startWithPath stops any earlier run, clears
 * the history and starts the native side. jniDataCallback then takes one frame at a time, compares
 * it with the recent average, stores a point and passes it to the static listener. The listener is
 * shared by all instances.
 */
package com.welrelia.main;

import android.util.Log;

import java.util.ArrayList;

public class StabilityEngine {

    public static interface TSStabilityDataCallback
    {
        void stabilityDidGenData(TSStabilityPoint aPoint);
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

    private float eng_right = 1.0f;              //设置更大的值时计算波动值更多的考虑到当前实时值与平均值差值

    public boolean isStart = false;
    /**
     * Last eight energy and amplitude readings; cleared whenever a frame has volume 0.
     */
    private ArrayList<Float> engs = new ArrayList<Float>();
    private ArrayList<Float> amps = new ArrayList<Float>();
    
    public ArrayList<TSStabilityPoint> convertedPoints = new ArrayList<TSStabilityPoint>();
    public static TSStabilityDataCallback tsStabilityDataCallback;
    
    public StabilityEngine() {
        this.initialStabilityJni();
    }

    public void release() {
        this.tsStabilityDataCallback = null;
        if (this.engs!=null) {
            this.engs.clear();
            this.engs = null;
        }
        
        if (this.amps!=null) {
            this.amps.clear();
            this.amps = null;
        }
        
        if (this.convertedPoints!=null) {
            this.convertedPoints.clear();
            this.convertedPoints = null;
        }
    }
    
    public void startWithPath(String aPath) {
        if (this.isStart) {
            this.stop();
        }
        this.engs.clear();
        this.amps.clear();
        this.convertedPoints.clear();
        
        this.startWithPathJni(aPath);
        this.isStart = true;
    }
    
    public void stop() {
        this.stopJni();
        this.isStart = false;
    }
    
    /**
     * Needs more than 10 points, otherwise it returns 0. Each point adds (8 - |fluctuation|)/8 of
     * an equal share of 100, with fluctuation capped at 8. For example, 50 points each at
     * fluctuation 4 give 50. The sum is then scaled by the time span divided by 20, capped at 1,
     * so a 10-unit span halves it.
     */
    public float calStability(ArrayList<TSStabilityPoint> aValidConvertedPoints) {
        float score = 0;
        
        if (aValidConvertedPoints!=null && aValidConvertedPoints.size()>10) {
            float total_100_Stability = 0.0f;
            float offset = 8.0f;
            
            float singleRight = 100.0f/aValidConvertedPoints.size();
            float v;
            float v_p;
            
            for (TSStabilityPoint aValue : aValidConvertedPoints)
            {
                v = aValue.fluctuation;
                if (v<0) {
                    v = -v;
                }
                if (v > offset) {
                    v = offset;
                }
                
                v_p = (offset-v)/offset;
                total_100_Stability += v_p*singleRight;
            }
            
            // Scale down recordings shorter than 20 seconds
            float timeScale = (aValidConvertedPoints.get(aValidConvertedPoints.size()-1).time
                    -aValidConvertedPoints.get(0).time)/20;
            if (timeScale>1) {
                timeScale = 1;
            }
            
            total_100_Stability *= timeScale;
            score = total_100_Stability;
        }
        
        return score;
    }
    
    public float calStabilityWithRangle(int aStart, int aEnd) {
        float score = 0;
        
        // Returns 0 when aEnd is past the end. aStart must lie between 0 and aEnd, or subList
        // throws IndexOutOfBoundsException. The range is copied before scoring.
        score = aEnd>this.convertedPoints.size()?0:this.calStability(new ArrayList<TSStabilityPoint>(this.convertedPoints.subList(aStart, aEnd)));
        
        return score;
    }
    
    public void stabilityDidGenData(TSStabilityPoint aPoint) {
        if (this.tsStabilityDataCallback!=null) {
            this.tsStabilityDataCallback.stabilityDidGenData(aPoint);
        }
    }
    
    public void setTsStabilityDataCallback(TSStabilityDataCallback callback) {
        this.tsStabilityDataCallback = callback;
    }

    /**
     * The average is taken over earlier frames only, before this frame is added. On the first
     * voiced frame after silence, and on any silent frame, the averages equal the frame's own
     * values, so the fluctuation is 0. With eng_right at 1.0 the amplitude term has weight 0 and
     * the value is energy minus average energy.
     */
    public void jniDataCallback(float aCurTime, float aEng, float aAmp, int aVolumeValue) {
        float sizeAvg = aEng;
        float ampAvg = aAmp;
        
        if(aVolumeValue == 0){
            this.engs.clear();
            this.amps.clear();
        }
        else {
            // Average over the last 8 samples
            if (this.engs.size()!=0) {
                float t_eng = 0.0f;
                float t_amp = 0.0f;
                
                for (Float f : this.engs) {
                    t_eng += f;
                }
                
                for (Float f : this.amps) {
                    t_amp += f;
                }
                
                sizeAvg = t_eng/this.engs.size();
                ampAvg = t_amp/this.amps.size();
            }
            
            this.engs.add(aEng);
            this.amps.add(aAmp);
            
            if (this.engs.size()>8) {
                this.engs.remove(0);
            }
            if (this.amps.size()>8) {
                this.amps.remove(0);
            }
        }
        
        float value = (float) ((aEng-sizeAvg)*eng_right + (aAmp-ampAvg)*(1.0 - eng_right));
        
        TSStabilityPoint point = new TSStabilityPoint();
        point.time = aCurTime;
        point.volume = aVolumeValue;
        point.fluctuation = value;
        
        this.convertedPoints.add(point);
        
        this.stabilityDidGenData(point);
    }
    

    private native void initialStabilityJni();
    private native void startWithPathJni(String aPath);
    private native void stopJni();
    public native void destoryEngineJni();
}
