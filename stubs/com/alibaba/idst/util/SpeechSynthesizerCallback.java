package com.alibaba.idst.util;

/**
 * Stand-in for the callback of Alibaba's speech SDK (com.alibaba.idst, not served): told of the
 * audio and of the task's end, on the synthesizer's own thread.
 */
public interface SpeechSynthesizerCallback {

    void onSynthesisStarted(String voice, int status);

    void onBinaryReceived(byte[] data, int status);

    void onSynthesisCompleted(String voice, int status);

    void onTaskFailed(String voice, int status);

    void onMetaInfo(String jsonObject, int status);

    void onChannelClosed(String jsonObject, int status);
}
