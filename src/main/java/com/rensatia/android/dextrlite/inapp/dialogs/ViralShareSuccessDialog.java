/*
 * Shows a result message after a share attempt, using title, description and button texts supplied
 * by the caller, and reports taps back through an optional Callback. The main button reports
 * onAction(1) and closes. For a FAIL result, a close button is also shown. A title containing a
 * colon is coloured in two parts, and a null text leaves the layout's own text in place.
 */
package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;

public class ViralShareSuccessDialog extends Dialog implements View.OnClickListener {
    /**
     * Any of these may be null; each is applied in onCreate only when non-null.
     */
    private final String titleText, descriptionText, buttonText;
    /**
     * Optional; every call through it is null-checked.
     */
    private final Callback callback;
    private final Result result;

    public ViralShareSuccessDialog(Context context, String title, String description, String button, Callback callback, Result result) {
        super(context);
        this.titleText = title;
        this.descriptionText = description;
        this.buttonText = button;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viral_button:
                // Always reports 1 as the action, then closes whether or not a callback exists.
                if (callback != null) {
                    callback.onAction(1);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viral_share_success);

        findViewById(R.id.viral_button).setOnClickListener(this);
        // The close button is made visible and wired only for FAIL. Its handler calls
        // onClose, then always closes the dialog.
        if (result == Result.FAIL) {
            findViewById(R.id.close_button).setVisibility(View.VISIBLE);
            findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onClose();
                    }
                    dismiss();
                }
            });
        }
        TextView title = (TextView) findViewById(R.id.viral_share_dialog_title);
        TextView description = (TextView) findViewById(R.id.viral_share_dialog_description);
        Button button = (Button) findViewById(R.id.viral_button);
        button.setOnClickListener(this);

        if (titleText != null) {
            // toString() flattens the formatted title to plain text, so only the two colour spans
            // below style it.
            String titleValue = GameHelper.toSpannedString(titleText).toString();
            if (titleValue.contains(":")) {
                Spannable spanText = new SpannableString(titleValue);
                // Splits at the first colon: the text up to and including it is red_title, and the
                // rest is black. Example: "Oops: retry" gives index 4, so characters 0 to 5 are
                // red and 5 to 11 are black.
                int index = titleValue.indexOf(":");
                spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red_title)), 0, index + 1, 0);
                spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black)), index + 1, titleValue.length(), 0);
                title.setText(spanText);
            } else {
                // Without a colon, the formatted title is used as is and keeps its own styling.
                title.setText(GameHelper.toSpannedString(titleText));
            }
        }
        if (descriptionText != null) {
            description.setText(GameHelper.toSpannedString(descriptionText));
        }
        if (buttonText != null) {
            button.setText(buttonText);
        }
    }

    /**
     * Only FAIL changes the layout, by showing the close button.
     */
    public enum Result {
        SUCCESS, FAIL

    }

    /**
     * onClose comes only from the close button shown for FAIL; onAction comes from the main
     * button, always with 1.
     */
    public interface Callback {
        void onClose();
        void onAction(int which);
    }
}
