package com.cydatix.yingqiu;

import java.lang.reflect.Field;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: starts MainActivity and calls a plugin the way the page's cordova.exec does
 * (PluginManager.exec), then reads what went back to the page from Cordova's message queue.
 */
public class PageBridge {
    public final MainActivity activity;
    public final CordovaWebView appView;
    private int nextId;

    public PageBridge() {
        // setup() runs create, start and resume, so the Cordova web view and its plugin manager
        // exist before any exec.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read by reflection; read also searches the superclasses of MainActivity for the field.
        appView = (CordovaWebView) read(activity, "appView");
        // The page's bridge pulls messages (NoOpBridgeMode); without a mode Cordova drops them.
        ((NativeToJsMessageQueue) read(appView, "nativeToJsMessageQueue")).setBridgeMode(0);
    }

    /** Calls the plugin and returns the callback id the page would wait on. */
    public String exec(String service, String action, String jsonArgs) {
        // Ids are unique per bridge: the service name plus a counter from 1, e.g.
        // "CydatixClient1", then "CydatixClient2".
        String callbackId = service + (++nextId);
        appView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        // Work the plugin posts to the main looper runs here, before the caller looks for a
        // result.
        ShadowLooper.idleMainLooper();
        return callbackId;
    }

    /** The last result sent to the page for a callback id, or null when none was sent. */
    public PluginResult result(String callbackId) {
        ShadowLooper.idleMainLooper();
        PluginResult found = null;
        // Scans the whole queue and keeps the last match, so a later result for the same id
        // replaces an earlier one.
        for (Object message : (List<?>) read(read(appView, "nativeToJsMessageQueue"), "queue")) {
            if (callbackId.equals(read(message, "jsPayloadOrCallbackId"))) {
                found = (PluginResult) read(message, "pluginResult");
            }
        }
        return found;
    }

    public PluginResult call(String service, String action, String jsonArgs) {
        return result(exec(service, action, jsonArgs));
    }

    /**
     * Looks in the class, then each superclass, for a field of any visibility; throws
     * IllegalArgumentException with the name when none has it.
     */
    static Object read(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
