// Stand-in for the vendor's BLE-mesh SDK class com.telink.TelinkApplication: the application base that starts the
// light service and runs the SDK's event bus, which hands each event to the listeners of its type on the main thread.
package com.telink;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telink.bluetooth.event.ServiceEvent;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {

    private static TelinkApplication instance;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Intent serviceIntent;
    private ServiceConnection serviceConnection;

    public static TelinkApplication getInstance() {
        return instance;
    }

    public void doInit() {
        instance = this;
    }

    public void doDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            stopService(serviceIntent);
            serviceConnection = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Starts and binds the service; EVENT_SERVICE_CONNECTED follows once it is bound.
     */
    public void startLightService(final Class<? extends LightService> serviceClass) {
        serviceIntent = new Intent(this, serviceClass);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A light service always answers a bind with its binder. None means the bind was answered without
                // creating the service (a host-side test run), so it is created here the way the framework would.
                if (binder == null) {
                    LightService.create(TelinkApplication.this, serviceClass);
                }
                dispatchEvent(new ServiceEvent(LightService.EVENT_SERVICE_CONNECTED));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                dispatchEvent(new ServiceEvent(LightService.EVENT_SERVICE_DISCONNECTED));
            }
        };
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        synchronized (listeners) {
            List<EventListener<String>> list = listeners.get(eventType);
            if (list == null) {
                listeners.put(eventType, list = new ArrayList<>());
            }
            list.add(listener);
        }
    }

    /** Removes the listener from every event type. */
    public void removeEventListener(EventListener<String> listener) {
        synchronized (listeners) {
            for (List<EventListener<String>> list : listeners.values()) {
                list.removeAll(Collections.singleton(listener));
            }
        }
    }

    public void removeEventListener(String eventType, EventListener<String> listener) {
        synchronized (listeners) {
            List<EventListener<String>> list = listeners.get(eventType);
            if (list != null) {
                list.removeAll(Collections.singleton(listener));
            }
        }
    }

    /** Hands the event, on the main thread, to the listeners registered for its type at that moment. */
    public void dispatchEvent(final Event<String> event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener<String>> list;
                synchronized (listeners) {
                    list = listeners.containsKey(event.getType())
                            ? new ArrayList<>(listeners.get(event.getType())) : new ArrayList<EventListener<String>>();
                }
                for (EventListener<String> listener : list) {
                    listener.performed(event);
                }
            }
        });
    }
}
