package com.rensatia.android.dextrlite.keyboards;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.CoreService;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.rensatia.android.dextrlite.install.activity.InstallationStepA;
import com.rensatia.android.dextrlite.server.DictionaryAddon;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs DextrIME for an EditText the way the system does, after the user has gone through the
 * install wizard: the core service bound, the IME created and started on the field's input
 * connection with its input view, and taps sent to the keyboard view.
 */
public class KeyboardHost {
    public final Application app;
    public DextrIME ime;
    public EditText editText;
    public EditorInfo info;
    private ServiceController<DextrIME> controller;
    private boolean installed;
    /** Step B's choice: the QWERTY keyboard instead of ABC. */
    public boolean qwerty;

    public KeyboardHost(Application app) {
        this.app = app;
    }

    public void startFor(int inputType) throws Exception {
        startFor(inputType, EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    public void startFor(int inputType, int imeOptions) throws Exception {
        if (!installed) {
            install("en");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        focus(field);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        startInput();
    }

    /** Starts the keyboard on a field of a screen that shows. */
    public void startOn(EditText field) throws Exception {
        focus(field);
        startInput();
    }

    private void focus(EditText field) throws Exception {
        editText = field;
        editText.requestFocus();
        // The editor's window has focus, as the field an IME types into does, so key events from
        // the IME reach it.
        Object viewRoot = editText.getRootView().getParent();
        viewRoot.getClass().getMethod("windowFocusChanged", boolean.class).invoke(viewRoot, true);
        idle();
    }

    /** Starts the keyboard on the focused field. */
    private void startInput() throws Exception {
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

    /**
     * Sets the app up as a new user does from the launcher: the install wizard's step A (the
     * storage permission granted, the keyboard enabled and picked in the system's settings), step B
     * (ABC, or QWERTY when {@link #qwerty} is set) and step C, which downloads each named dictionary
     * from the dictionary server stand-in serving src/test/resources/dictionaries/<name>.txt (none
     * named: the user skips the download), then the home screen.
     */
    public void install(String... dictionaries) throws Exception {
        installed = true;
        // A new device: installed just now, with no licence file left from an earlier install, and
        // a new process, with no core left running on an earlier test's files.
        CoreEngine.getInstance(app).release();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis();
        new File(android.os.Environment.getExternalStorageDirectory(), app.getPackageName() + "/.dat").delete();

        Activity launcher = Robolectric.buildActivity(HomeScreenStepActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        InstallationStepA stepA = (InstallationStepA) next(launcher);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stepA.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        stepA.findViewById(R.id.bt_enable_keyboard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // In the system's settings the user enables the keyboard, then picks it as the default.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), DextrIME.class.getName(), "Dextr", null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, DextrIME.class).flattenToShortString());
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Activity stepB = next(stepA);
        stepB.findViewById(qwerty ? R.id.rb_optional_keyboard_layout : R.id.rb_default_keyboard_layout).performClick();
        stepB.findViewById(R.id.bt_step_b_next).performClick();

        Process server = startDictionaryServer(app, dictionaries);
        Activity stepC;
        try {
            stepC = next(stepB);
            ListView list = (ListView) stepC.findViewById(R.id.lv_dictionary);
            waitFor(() -> list.getAdapter() != null);
            for (String name : dictionaries) {
                if (!downloadFrom(list, name)) {
                    stepC.findViewById(R.id.bt_download_another_dictionary).performClick();
                    assertTrue(name, downloadFrom(
                            (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_other_dictionary), name));
                }
                waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean(name + "_down", false));
            }
        } finally {
            server.destroy();
            server.waitFor();
        }
        stepC.findViewById(R.id.bt_skip_download).performClick();
        if (dictionaries.length == 0) {
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        }
        next(stepC);
        // The core service starts when the keyboard first binds it, after the install.
        registerCoreService(app);
    }

    /** Taps the download button of the named dictionary's row, if the list shows it. */
    private static boolean downloadFrom(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DictionaryAddon) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.ib_dictionary_download).performClick();
                return true;
            }
        }
        return false;
    }

    /** Opens the screen that the given one started, as the system does. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Runs the main looper until the background work that a screen started is done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts the dictionary server stand-in on the port of R.string.downdict_server_url, serving
     * the named word lists of src/test/resources/dictionaries. The app is given a signing
     * certificate, as an installed app has, for the x-signature header.
     */
    public static Process startDictionaryServer(Application app, String... dictionaries) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820100")};
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/server/DictionaryServer.java", String.valueOf(new URL(app.getString(R.string.downdict_server_url)).getPort()),
                new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.p12").getPath(),
                "dextr-server"));
        for (String name : dictionaries) {
            command.add(name + "=" + System.getProperty("dictionary." + name, "src/test/resources/dictionaries/" + name + ".txt"));
        }
        // Another run on this machine may hold the port for a while: its server stops after its
        // download.
        for (int attempt = 0; ; attempt++) {
            Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line != null && line.startsWith("DictionaryServer ready")) {
                return server;
            }
            server.waitFor();
            assertTrue(line, attempt < 60 && line != null && line.contains("BindException"));
            Thread.sleep(2000);
        }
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

    /** The letters of the keyboard's one-letter keys, row by row. */
    public String letters() {
        StringBuilder letters = new StringBuilder();
        for (DextrBaseKeyboard.Key key : keyboardView().getKeyboard().getKeys()) {
            if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
                letters.append(key.label);
            }
        }
        return letters.toString();
    }

    /** Taps each character's key, after shift for an upper-case letter unless the keyboard is shifted. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c) && !keyboardView().isShifted()) {
                tap(-1);
            }
            tap(Character.toLowerCase(c));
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
