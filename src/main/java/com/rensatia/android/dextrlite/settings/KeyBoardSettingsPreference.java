/*
 * Shows a keyboard settings dialog with three switches, each restored from default
 * SharedPreferences when the dialog view is bound. The main switch turns the keyboard on or off
 * through KeyboardController and hides the easy-settings block while the keyboard is on. The hand
 * and layout switches commit their new value as soon as they are toggled, so closing the dialog
 * saves nothing more. Two links open an info dialog about the ABC or QWERTY layout.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.install.activity.InstallationStepB;
import com.rensatia.android.dextrlite.keyboard.KeyboardController;

public class KeyBoardSettingsPreference extends DialogPreference implements android.view.View.OnClickListener {

    private Context context;
    private TextView abcLink;
    private TextView qwertyLink;
    private SwitchCompat handSwitch;
    private SwitchCompat layoutSwitch;
    private RelativeLayout easySettingsLayout;
    private SwitchCompat keyboardSwitch;
    private int savedState = 0;

    public KeyBoardSettingsPreference(Context i_context, AttributeSet attr) {
        super(i_context, attr);
        this.context = i_context;
        this.setDialogLayoutResource(R.layout.kbd_preference);
        // A null negative-button text leaves the dialog with no negative button.
        this.setNegativeButtonText(null);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        easySettingsLayout = (RelativeLayout) view.findViewById(R.id.easysettings);
        keyboardSwitch = (SwitchCompat) view.findViewById(R.id.kbd_toggle);
        handSwitch = (SwitchCompat) view.findViewById(R.id.mode_switch);
        layoutSwitch = (SwitchCompat) view.findViewById(R.id.easylayout_switch);
        abcLink = (TextView) view.findViewById(R.id.tv_tell_me_more_abc);
        qwertyLink = (TextView) view.findViewById(R.id.tv_tell_me_more_qwerty);

        abcLink.setOnClickListener(this);
        qwertyLink.setOnClickListener(this);

        // All three switches get their saved state here, before any listener is attached, so
        // restoring them does not trigger the handlers that write to preferences.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // With no stored keyboard type the value is null, so the switch starts unchecked and the
        // easy-settings block stays visible.
        String keyboardType = pref.getString("key_pref_keyboard_type", null);
        if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_type_2))) {
            keyboardSwitch.setChecked(true);
            easySettingsLayout.setVisibility(View.GONE);
        } else {
            keyboardSwitch.setChecked(false);
            easySettingsLayout.setVisibility(View.VISIBLE);
        }

        // The default equals hand mode 1, so a missing key leaves the hand switch checked.
        keyboardType = pref.getString("key_pref_keyboardhand", context.getString(R.string.keyboard_hand_mode_1));
        if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_hand_mode_1))) {
            handSwitch.setChecked(true);
        } else {
            handSwitch.setChecked(false);
        }

        // The default is layout 2, so a missing key leaves the layout switch unchecked; only a
        // stored layout 1 checks it.
        keyboardType = pref.getString("key_pref_keyboard_lay", context.getString(R.string.keyboard_layout_2));
        if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_layout_1))) {
            layoutSwitch.setChecked(true);
        } else {
            layoutSwitch.setChecked(false);
        }

        keyboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // This handler enables or disables the keyboard and changes visibility but writes
                // no keyboard-type preference.
                if (isChecked == true) {
                    
                    KeyboardController.getInstance(context).enable();
                    easySettingsLayout.setVisibility(View.GONE);
                } else {
                    
                    KeyboardController.getInstance(context).disable();
                    easySettingsLayout.setVisibility(View.VISIBLE);
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                    // Turning the keyboard off re-reads the saved layout so the re-shown layout
                    // switch matches it. If that changes the switch, its listener fires and
                    // commits the same value again.
                    String keyboardType = preference.getString("key_pref_keyboard_lay", context.getString(R.string.keyboard_layout_2));
                    if (keyboardType != null && keyboardType.equalsIgnoreCase(context.getString(R.string.keyboard_layout_1))) {
                        layoutSwitch.setChecked(true);
                    } else {
                        layoutSwitch.setChecked(false);
                    }
                    
                }

            }
        });

        handSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                if (isChecked == true) {
                    // commit writes synchronously, so the choice is saved the moment the switch
                    // flips.
                    pref.edit().putString("key_pref_keyboardhand", context.getString(R.string.keyboard_hand_mode_1)).commit();
                } else {
                    pref.edit().putString("key_pref_keyboardhand", context.getString(R.string.keyboard_hand_mode_2)).commit();
                }
            }
        });

        layoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

                // The same layout value goes to both the layout key and the ABC-layout key, so the
                // two always agree after a toggle.
                if (isChecked == true) {
                    pref.edit().putString("key_pref_keyboard_lay", context.getString(R.string.keyboard_layout_1)).commit();
                    pref.edit().putString("key_pref_keyboard_abc_lay", context.getString(R.string.keyboard_layout_1)).commit();
                } else {
                    pref.edit().putString("key_pref_keyboard_lay", context.getString(R.string.keyboard_layout_2)).commit();
                    pref.edit().putString("key_pref_keyboard_abc_lay", context.getString(R.string.keyboard_layout_2)).commit();
                }
            }
        });
    }

    /**
     * Left empty because every switch has already saved its own change.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tell_me_more_abc:
                InstallationStepB.LayoutInfoDialog mLayoutInfoDialogAbc = new InstallationStepB.LayoutInfoDialog(context, context.getString(R.string.abc_keyboard));
                // The transparent window background lets the dialog's own layout define its
                // visible shape. With cancelable and cancel-on-outside-touch both false, neither
                // the back key nor a tap outside closes the dialog.
                mLayoutInfoDialogAbc.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mLayoutInfoDialogAbc.setCancelable(false);
                mLayoutInfoDialogAbc.setCanceledOnTouchOutside(false);
                mLayoutInfoDialogAbc.show();
                break;
            case R.id.tv_tell_me_more_qwerty:
                InstallationStepB.LayoutInfoDialog mLayoutInfoDialogQwerty = new InstallationStepB.LayoutInfoDialog(context, context.getString(R.string.qwerty_keyboard));
                mLayoutInfoDialogQwerty.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mLayoutInfoDialogQwerty.setCancelable(false);
                mLayoutInfoDialogQwerty.setCanceledOnTouchOutside(false);
                mLayoutInfoDialogQwerty.show();
                break;
        }
    }

}
