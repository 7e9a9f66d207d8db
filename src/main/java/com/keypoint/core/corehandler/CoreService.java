/*
 * Bound Android service exposing a CoreEngine to clients. onCreate obtains the engine and the
 * binder, onBind initializes the engine with the app's files directory and assets before handing
 * out the binder, and onDestroy releases the engine.
 */
package com.keypoint.core.corehandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class CoreService extends Service {
    private LocalBinder binder;
    Context context;
    private CoreEngine engine;

    @Override
    public IBinder onBind(Intent intent) {
        engine.initialize(getFilesDir().getAbsolutePath(), getAssets());
        return binder;
    }

    @Override
    public void onCreate() {
        binder = new LocalBinder();
        context = getApplicationContext();
        engine = CoreEngine.getInstance(context);
    }

    @Override
    public void onDestroy() {
        engine.release();
    }


    public class LocalBinder extends Binder {
        private CoreEngine engine = null;

        /**
         * Fetches the engine again through CoreEngine.getInstance, using the outer service's
         * context that onCreate sets.
         */
        public CoreEngine getEngine() {
            engine = CoreEngine.getInstance(context);
            return engine;
        }


    }
}
