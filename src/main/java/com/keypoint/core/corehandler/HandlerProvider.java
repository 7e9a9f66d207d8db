package com.keypoint.core.corehandler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds CoreService and hands its engine to the registered listeners once the service is
 * connected; a listener registered later gets it at once.
 */
public class HandlerProvider {
    private static HandlerProvider instance;
    private final Context context;
    private final List<SuggestionListener> listeners = new ArrayList<SuggestionListener>();
    private CoreEngine engine;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            engine = ((CoreService.LocalBinder) service).getEngine();
            for (SuggestionListener listener : new ArrayList<SuggestionListener>(listeners)) {
                notifyReady(listener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            engine = null;
        }
    };

    private HandlerProvider(Context context) {
        this.context = context;
        bound = context.bindService(new Intent(context, CoreService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public static synchronized HandlerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new HandlerProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The engine of the bound service, or null until it is connected.
     */
    public CoreEngine getEngine() {
        return engine;
    }

    public void registerListener(SuggestionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (engine != null) {
            notifyReady(listener);
        }
    }

    public void unregisterListener(SuggestionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unbinds the service; the next getInstance binds it again.
     */
    public void shutdown() {
        synchronized (HandlerProvider.class) {
            if (bound) {
                context.unbindService(connection);
                bound = false;
            }
            engine = null;
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void notifyReady(SuggestionListener listener) {
        listener.onSuggestionCoreReady(engine);
        listener.onCoreReady(engine);
    }

    /**
     * Told when the engine is ready; the keyboard and the settings each take it under their own
     * name.
     */
    public interface SuggestionListener {
        default void onSuggestionCoreReady(CoreEngine engine) {
        }

        default void onCoreReady(CoreEngine engine) {
        }
    }
}
