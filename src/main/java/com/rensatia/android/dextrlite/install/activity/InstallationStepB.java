/*
 * Lets the user choose between the ABC and QWERTY Dextr layouts once the keyboard is in use. On
 * creation it sets the default layout with layout mode ON through KeyboardController, saves it,
 * and 100 ms later marks the keyboard as set in the Installation_Steps preferences. Changing the
 * radio selection switches the controller's layout and sends an analytics event. The two know-more
 * links open LayoutInfoDialog for the matching layout. Next stores Keyboard_layout as true, which
 * later makes InstallationStepA route to the home screen step, and opens InstallationStepC.
 */
package com.rensatia.android.dextrlite.install.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;

import java.util.Locale;

/**
 * This Activity is started after {@link InstallationStepA} We discuss
 * different layouts with user and User has option to select layout of
 * Dextr. This again leads into {@link InstallationStepC}.
 */

public class InstallationStepB extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    private RadioButton defaultLayoutButton;
    private RadioButton optionalLayoutButton;

    private String abcKeyboardName;
    private String qwertyKeyboardName;
    /**
     * Static because the static LayoutInfoDialog reads it. onResume writes the locale's language
     * code here; while it is still empty the QWERTY image is used.
     */
    private static String systemLanguage = "";

    private void markKeyboardSet() {
        // Posted on a new Handler and never removed, so the preference write runs 100 ms later
        // even if the activity finishes first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getSharedPreferences("Installation_Steps", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Keyboard Set", true);
                editor.apply();
            }
        }, 100);
    }

    /**
     * This dialog is shown whenever user clicks
     * textview "know more" in InstallationStepB's
     * Dextr_ABC and Qwerty keyboards
     */

    public static class LayoutInfoDialog extends Dialog implements View.OnClickListener {

        Context context;
        Button okButton;
        ImageView layoutImage;
        TextView keyboardNameView;
        TextView descriptionOneView;
        TextView descriptionTwoView;
        ImageButton closeButton;


        /**
         * Compared with the abc_keyboard string; any other value gets the QWERTY texts and image.
         */
        String layoutName;

        public LayoutInfoDialog(Context context, String layout) {
            super(context);
            this.context = context;
            this.layoutName = layout;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Both buttons dismiss the dialog. The caller makes it non-cancelable, so these
                // are the only ways out.
                case R.id.bt_ok:
                case R.id.ib_close:
                    dismiss();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dextr_keyboard_layout_dailog);
            okButton = (Button) findViewById(R.id.bt_ok);
            layoutImage = (ImageView) findViewById(R.id.iv_keyboard_layout);
            keyboardNameView = (TextView) findViewById(R.id.tv_keyboard_name);
            closeButton = (ImageButton) findViewById(R.id.ib_close);
            descriptionOneView = (TextView) findViewById(R.id.tv_keyboard_description_one);
            descriptionTwoView = (TextView) findViewById(R.id.tv_keyboard_description_two);

            okButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            if (layoutName.equals(context.getString(R.string.abc_keyboard))) {
                keyboardNameView.setText(context.getString(R.string.abc_keyboard_title));
                descriptionOneView.setText(context.getString(R.string.abc_layout_description));
                descriptionTwoView.setText(context.getString(R.string.abc_layout_description_two));
                layoutImage.setImageResource(R.mipmap.abc);
            } else {
                keyboardNameView.setText(context.getString(R.string.qwerty_keyboard_title));
                descriptionOneView.setText(context.getString(R.string.qwerty_layout_description));
                descriptionTwoView.setText(context.getString(R.string.qwerty_layout_description_two));
                layoutImage.setImageResource(R.mipmap.qwerty);
                // The image follows the language code. For example, fr_CA gives "fr" and the
                // AZERTY image, "de" gives QWERTZ, and anything else gives QWERTY.
                if (systemLanguage.equalsIgnoreCase("fr")) {
                    layoutImage.setImageResource(R.mipmap.azerty_1);
                } else if (systemLanguage.equalsIgnoreCase("de")) {
                    layoutImage.setImageResource(R.mipmap.qwertz);
                } else layoutImage.setImageResource(R.mipmap.qwerty);
            }
        }
    }

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_step_b);

        Button nextActivityButton = (Button) findViewById(R.id.bt_step_b_next);
        defaultLayoutButton = (RadioButton) findViewById(R.id.rb_default_keyboard_layout);
        optionalLayoutButton = (RadioButton) findViewById(R.id.rb_optional_keyboard_layout);
        RadioGroup layoutGroup = (RadioGroup) findViewById(R.id.rg_keyboard_layout);
        TextView abcTextview = (TextView) findViewById(R.id.tv_abc_know_more);
        TextView qwertyTextview = (TextView) findViewById(R.id.tv_other_layout_know_more);

        nextActivityButton.setOnClickListener(this);
        abcTextview.setOnClickListener(this);
        qwertyTextview.setOnClickListener(this);

        defaultLayoutButton.setChecked(true);
        optionalLayoutButton.setChecked(false);

        layoutGroup.setOnCheckedChangeListener(this);
        prefs = getSharedPreferences("Installation_Steps", Context.MODE_PRIVATE);

        // Matches the checked ABC button. save persists the layout and mode ON without waiting for
        // Next.
        KeyboardController.getInstance(InstallationStepB.this).setDefaultLayout();
        KeyboardController.getInstance(this).setLayoutMode(KeyboardController.LayoutMode.ON);
        KeyboardController.getInstance(InstallationStepB.this).save();

        markKeyboardSet();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, so the names and the dialog image follow the current locale;
        // both are set before any click can open a dialog.
        systemLanguage = Locale.getDefault().getLanguage();

        abcKeyboardName = getString(R.string.abc_keyboard);
        qwertyKeyboardName = getString(R.string.qwerty_keyboard);

        defaultLayoutButton.setText(abcKeyboardName);
        optionalLayoutButton.setText(qwertyKeyboardName);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        // The analytics label stays "Easy Abc" unless the optional layout button was checked.
        String keyboardLayout = "Easy Abc";
        if (id == R.id.rb_default_keyboard_layout) {
            KeyboardController.getInstance(InstallationStepB.this).setDefaultLayout();
        } else {
            KeyboardController.getInstance(InstallationStepB.this).setOptionalLayout();
            keyboardLayout = "qwerty";
        }
        // Sends category, action, label and a value of 0 for each change of selection.
        TrackerManager.sendEvent("Dextr Keyboard Layout",
                "Dextr keyboard layout",
                keyboardLayout,
                0L,
                getApplicationContext());

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        Dialog dialog = null;
        switch (view.getId()) {
            case R.id.tv_other_layout_know_more:
                // The name passed here decides which texts and image LayoutInfoDialog shows.
                dialog = new LayoutInfoDialog(this, qwertyKeyboardName);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.tv_abc_know_more:
                dialog = new LayoutInfoDialog(this, abcKeyboardName);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.bt_step_b_next:
                // Records that a layout was chosen; InstallationStepA reads this flag from the
                // same preferences.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Keyboard_layout", true);
                editor.apply();
                intent = new Intent(this, InstallationStepC.class);
                startActivity(intent);
                finish();

        }
    }
}
