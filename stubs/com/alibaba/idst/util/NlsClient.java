package com.alibaba.idst.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of Alibaba's speech SDK (com.alibaba.idst, not served): it makes
 * synthesizers, which compute their audio on this machine (see SpeechSynthesizer), and stops them
 * all on release.
 */
public class NlsClient {

    private final List<SpeechSynthesizer> synthesizers = new ArrayList<>();

    public synchronized SpeechSynthesizer createSynthesizerRequest(SpeechSynthesizerCallback callback) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(callback);
        synthesizers.add(synthesizer);
        return synthesizer;
    }

    public synchronized void release() {
        for (SpeechSynthesizer synthesizer : synthesizers) {
            synthesizer.stop();
        }
        synthesizers.clear();
    }
}
