package com.rensatia.android.dextrlite.keyboards;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreService;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Runs DextrIME for an EditText the way the system does: the settings the install flow leaves,
 * an installed word list, the core service bound, the IME created and started on the field's
 * input connection with its input view, and taps sent to the keyboard view.
 */
public class KeyboardHost {
    public final Application app;
    public DextrIME ime;
    public EditText editText;
    public EditorInfo info;
    private ServiceController<DextrIME> controller;

    public KeyboardHost(Application app) {
        this.app = app;
    }

    public void startFor(int inputType) throws Exception {
        startFor(inputType, EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    public void startFor(int inputType, int imeOptions) throws Exception {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        prefs.putBoolean("clear_init_service", true);
        prefs.putFloat("key_pref_candidate_scale_size", 1.0f);
        prefs.putString("key_pref_suggestion_bar", app.getString(R.string.suggestion_bar_on_value));
        prefs.putString("key_pref_auto_correction", app.getString(R.string.autocorrection_on_value));
        prefs.putBoolean("key_pref_error_correction", true);
        prefs.putString("key_pref_keyboard_type", app.getString(R.string.keyboard_type_1));
        prefs.putString("key_pref_keyboard_lay", app.getString(R.string.keyboard_layout_2));
        prefs.commit();
        // Installed just now; the install flow, with storage permission granted, starts the trial.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(android.os.Environment.getExternalStorageDirectory(), app.getPackageName() + "/.dat").delete();
        AdManager.getInstance().ensureLicense(app);
        installDictionary();
        registerCoreService(app);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        activity.setContentView(editText);
        editText.requestFocus();
        // The editor's window has focus, as the field an IME types into does, so key events from
        // the IME reach it.
        Object viewRoot = editText.getRootView().getParent();
        viewRoot.getClass().getMethod("windowFocusChanged", boolean.class).invoke(viewRoot, true);
        idle();
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        info = new EditorInfo();
        InputConnection connection = editText.onCreateInputConnection(info);
        info.packageName = "com.example.editor";

        controller = Robolectric.buildService(DextrIME.class).create();
        ime = controller.get();
        // As on a device, the service's inflater builds views in the service's own context.
        java.lang.reflect.Field inflater = android.inputmethodservice.InputMethodService.class.getDeclaredField("mInflater");
        inflater.setAccessible(true);
        inflater.set(ime, android.view.LayoutInflater.from(app).cloneInContext(ime));
        idle();
        // The system first hands the IME its window token, then starts input on the field.
        android.os.IBinder token = new android.os.Binder();
        java.lang.reflect.Field tokenField = android.inputmethodservice.InputMethodService.class.getDeclaredField("mToken");
        tokenField.setAccessible(true);
        tokenField.set(ime, token);
        Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
        setToken.setAccessible(true);
        setToken.invoke(ime.getWindow(), token);
        Method doStartInput = android.inputmethodservice.InputMethodService.class
                .getDeclaredMethod("doStartInput", InputConnection.class, EditorInfo.class, boolean.class);
        doStartInput.setAccessible(true);
        doStartInput.invoke(ime, connection, info, false);
        ime.showWindow(true);
        idle();
    }

    private void installDictionary() throws IOException {
        File profile = new File(app.getFilesDir(), "Profile/Profile");
        for (String dir : new String[] {"Dictionaries", "Context", "Lang"}) {
            new File(profile, dir).mkdirs();
        }
        try (FileWriter words = new FileWriter(new File(profile, "Dictionaries/English.atd"))) {
            words.write("hello\nhelp\nhelmet\nthe\nthere\ntaxi\n");
        }
        new File(profile, "Context/English.atc").createNewFile();
    }

    /** The view the IME shows as its input view. */
    public View inputView() {
        ViewGroup area = (ViewGroup) ime.getWindow().getWindow().getDecorView().findViewById(android.R.id.inputArea);
        return area.getChildAt(0);
    }

    public DextrBaseKeyboardView keyboardView() {
        return (DextrBaseKeyboardView) inputView().findViewById(R.id.keyboard);
    }

    public DextrCandidateView candidateView() {
        return (DextrCandidateView) inputView().findViewById(R.id.candidates);
    }

    public boolean hasKey(int code) {
        for (DextrBaseKeyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return true;
            }
        }
        return false;
    }

    /** Taps the key whose first code is the given one. */
    public void tap(int code) {
        DextrBaseKeyboardView view = keyboardView();
        for (DextrBaseKeyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                int x = key.left + key.width / 2 + view.getPaddingLeft();
                int y = key.top + key.height / 2 + view.getPaddingTop();
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
                view.onTouchEvent(down);
                MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
                view.onTouchEvent(up);
                down.recycle();
                up.recycle();
                idle();
                return;
            }
        }
        throw new AssertionError("no key with code " + code);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c);
        }
    }

    public String text() {
        return editText.getText().toString();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void finish() {
        ime.onFinishInputView(true);
        controller.destroy();
        ProfileController.shutdown();
        ProfileController.reset();
    }

    /**
     * Lets bindService reach CoreService, as the system does for the app's own service: Robolectric
     * otherwise connects with a null binder.
     */
    public static void registerCoreService(Application app) {
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                service.onBind(new Intent(app, CoreService.class)));
    }
}
