package com.rensatia.android.dextrlite.keyboards;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    private static Object f(Object o, String n) throws Exception { Field x = DextrIME.class.getDeclaredField(n); x.setAccessible(true); return x.get(o); }
    @Test
    public void debug() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        host.startFor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, EditorInfo.IME_ACTION_SEND);
        for (String n : new String[]{"composing","suggestionCore","dictionaryAvailable","trackingEnabled","suggestionBarEnabled","inAppBilling","specialApp","suggestions","errorCorrectionEnabled","autoCorrection"}) System.out.println("DBG " + n + "=" + f(host.ime, n));
        host.type("hel");
        for (String n : new String[]{"composing","suggestionCore","suggestions","composingBuffer"}) System.out.println("DBG " + n + "=" + f(host.ime, n));
        System.out.println("DBG state=" + com.rensatia.android.dextrlite.inapp.InAppBilling.getInstance(host.ime).getState()); System.out.println("DBG text=" + host.text() + " stats=" + com.rensatia.android.dextrlite.statistics.KeystrokeStatistics.getInstance().isSessionActive());
    }
}
