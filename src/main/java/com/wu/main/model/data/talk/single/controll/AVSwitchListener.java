/*
 * Declares three callbacks for switching a session between audio and video.
 */
package com.wu.main.model.data.talk.single.controll;

public interface AVSwitchListener {
    public void onAudioToVideo();

    public void onReceiveAudioToVideoAgree();

    public void onVideoToAudio();
}
