// Stand-in for Flutter's engine: only what CalendarEventPlugin and its host use.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** The activity that the engine attaches the plugin to. */
public interface ActivityPluginBinding {
    Activity getActivity();
}
