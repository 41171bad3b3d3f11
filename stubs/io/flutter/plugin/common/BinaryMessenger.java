// Stand-in for the Flutter engine's messenger. It does the Dart side's part and no more: a call
// (channel name, method, arguments) is delivered to the handler registered under that name, and
// what the handler passed to success is handed back.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Calls a method as the Dart side would; returns the reply, or null when none was sent. */
    public Object invokeMethod(String channel, String method, Object arguments) {
        final Object[] reply = new Object[1];
        // An unregistered channel throws NullPointerException here; in Flutter the Dart caller
        // gets a MissingPluginException.
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), value -> reply[0] = value);
        return reply[0];
    }
}
