package com.alibaba.idst.util;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the speech synthesizer of Alibaba's cloud speech SDK and service (com.alibaba.idst,
 * not served). It speaks no words: it computes a short tone per character on this machine, its
 * pitch from the voice, the character and the pitch rate, its length from the speech rate, its
 * loudness from the volume, with silence for spaces and punctuation. As with the service's short
 * text synthesis, a text of more than 300 characters fails (onTaskFailed).
 *
 * Audio format: it always writes a WAV file (RIFF, 16-bit mono PCM at the sample rate given),
 * whatever format is asked for, as no MP3 encoder is at hand; players tell WAV by its header.
 */
public class SpeechSynthesizer {

    private static final int CHUNK_BYTES = 3200;

    private static final int MAX_TEXT_LENGTH = 300;

    private final SpeechSynthesizerCallback callback;

    private String token;

    private String appkey;

    private String voice = "";

    private String text;

    private int volume = 50;

    private int speechRate;

    private int pitchRate;

    private int sampleRate = 16000;

    private volatile boolean stopped;

    SpeechSynthesizer(SpeechSynthesizerCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    /**
     * 0 to 100.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * -500 (slowest) to 500 (fastest).
     */
    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    /**
     * -500 (lowest) to 500 (highest).
     */
    public void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = Integer.parseInt(sampleRate);
    }

    /**
     * The stand-in writes WAV whatever format is asked for (see the class comment).
     */
    public void setFormat(String format) {
    }

    /**
     * Starts the task on a thread of its own; a negative value where it can't run: no token, no
     * app key or no text.
     */
    public int start() {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(appkey) || TextUtils.isEmpty(text)) {
            return -1;
        }
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (text.length() > MAX_TEXT_LENGTH) {
                        throw new IllegalArgumentException("text longer than " + MAX_TEXT_LENGTH);
                    }
                    callback.onSynthesisStarted(voice, 0);
                    byte[] audio = synthesize();
                    for (int offset = 0; offset < audio.length && !stopped; offset += CHUNK_BYTES) {
                        callback.onBinaryReceived(Arrays.copyOfRange(audio, offset,
                                Math.min(offset + CHUNK_BYTES, audio.length)), 0);
                    }
                    if (!stopped) {
                        callback.onSynthesisCompleted(voice, 0);
                    }
                } catch (RuntimeException e) {
                    callback.onTaskFailed(voice, -1);
                }
                callback.onChannelClosed("{}", 0);
            }
        }, "speech-synthesizer").start();
        return 0;
    }

    public void stop() {
        stopped = true;
    }

    private byte[] synthesize() {
        int samplesPerChar = (int) (sampleRate * 0.18 * (1 - speechRate / 1000.0));
        double baseHz = 160 + Math.floorMod(voice.hashCode(), 160);
        double pitchFactor = Math.pow(2, pitchRate / 500.0);
        double amplitude = Short.MAX_VALUE * 0.8 * volume / 100.0;
        int dataBytes = samplesPerChar * text.length() * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean silent = !Character.isLetterOrDigit(c);
            double hz = baseHz * pitchFactor * (1 + (c % 12) / 12.0);
            for (int n = 0; n < samplesPerChar; n++) {
                wav.putShort(silent ? 0 : (short) (amplitude * Math.sin(2 * Math.PI * hz * n / sampleRate)));
            }
        }
        return wav.array();
    }
}
