// Stand-in for Flutter's MethodChannel: registers a handler under a channel name on a messenger.
package io.flutter.plugin.common;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Has only success, unlike Flutter's Result, which also has error and notImplemented.
     */
    public interface Result {
        void success(Object result);
    }
}
