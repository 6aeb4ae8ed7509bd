// Stand-in for Flutter's engine: only what CalendarEventPlugin and its host use.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Carries method calls from the host to the handler that each channel has set. */
public class BinaryMessenger {
    /** The reply of a handler that answered notImplemented. */
    public static final Object NOT_IMPLEMENTED = new Object();

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * Calls method on the channel's handler and returns its reply: the success value, or
     * NOT_IMPLEMENTED. Throws IllegalStateException when no handler is set for the channel.
     */
    public Object send(String channel, String method, Map<String, Object> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // In Flutter an unhandled call gets an empty reply, which Dart raises as
        // MissingPluginException; this stub throws instead.
        if (handler == null) throw new IllegalStateException("No handler on channel " + channel);
        Object[] reply = new Object[1];
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // Replies are read synchronously here, unlike Flutter's asynchronous ones.
        return reply[0];
    }
}
