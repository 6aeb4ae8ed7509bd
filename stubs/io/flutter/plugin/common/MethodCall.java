// Stand-in for Flutter's engine: only what CalendarEventPlugin and its host use.
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: the method name and its arguments, keyed by name. */
public class MethodCall {
    public final String method;
    private final Map<String, Object> arguments;

    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
