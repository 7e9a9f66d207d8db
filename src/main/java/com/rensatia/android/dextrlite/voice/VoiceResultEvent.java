package com.rensatia.android.dextrlite.voice;

/**
 * Posted on the bus by VoiceActivity with the recognised text; DextrIME types it.
 */
public class VoiceResultEvent {

    private final String text;

    public VoiceResultEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
