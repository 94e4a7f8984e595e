/*
 * Holds three int measurements, a check id and an audio file path.
 */
package com.wu.main.entity.detection;

public class DetectionResult {

    private int myPower;
    private int myStability;
    private int myTime;
    private int checkId;
    private String audioPath;

}
