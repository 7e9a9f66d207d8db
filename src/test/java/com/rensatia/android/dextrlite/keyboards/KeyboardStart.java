/*
 * Starts DextrIME through KeyboardHost for an auto-correcting text editor with the done action and
 * types "hel". It then lays out the input view, draws it into a bitmap saved as a PNG at the path
 * in the keyboard.screenshot property, prints the candidate view's class and key count, and
 * finishes the host.
 */
package com.rensatia.android.dextrlite.keyboards;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The keyboard's part of the start (build/start.sh): starts DextrIME for a plain text editor,
 * types "hel" and saves its input view, the keyboard with the candidate bar, as a PNG (at
 * -Dkeyboard.screenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardStart {

    @Test
    public void start() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        host.startFor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, EditorInfo.IME_ACTION_DONE);
        host.type("hel");
        View view = host.inputView();
        // Width is fixed to the screen's and height left unspecified, so the view takes its own
        // height. The following layout gives it those bounds, which drawing needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap shot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("keyboard.screenshot"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Keyboard shows " + host.candidateView().getClass().getSimpleName() + " over "
                + host.keyboardView().getKeyboard().getKeys().size() + " keys");
        // Finishes the input view, destroys the service and shuts down and resets
        // ProfileController.
        host.finish();
    }
}
