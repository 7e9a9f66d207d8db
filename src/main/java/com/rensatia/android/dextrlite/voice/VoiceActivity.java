package com.rensatia.android.dextrlite.voice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.rensatia.android.dextrlite.addon.BusProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The voice key's fallback when no voice input method is installed: asks the system speech
 * recogniser for the language in EXTRA_TEXT (a Locale) and posts the best result as a
 * VoiceResultEvent.
 */
public class VoiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        Locale locale = (Locale) getIntent().getSerializableExtra(Intent.EXTRA_TEXT);
        if (locale != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
        }
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                BusProvider.getBus().post(new VoiceResultEvent(results.get(0)));
            }
        }
        finish();
    }
}
