/*
 * Runs one scripted session of the plugin under Robolectric and prints each call with its reply.
 * It builds an activity, registers the in-memory CalendarStoreProvider under CalendarContract's
 * authority, and attaches the plugin to the stub engine and to the activity. It then sends calls
 * on the "calendar_event" channel through the shared messenger. The attach steps must come first,
 * since send throws when no handler is set.
 */
package com.dalvevex.calendar_event;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CalendarContract;

import calendarstore.CalendarStoreProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Flutter's engine for this plugin, as an app with it would, under Robolectric.
 * Run with: mvn -q test -Dtest=CalendarEventExample
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventExample {
    /**
     * The plugin's binding and call() share this messenger, so sends reach the handler the plugin
     * sets.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(CalendarStoreProvider.class, CalendarContract.AUTHORITY);
        CalendarEventPlugin plugin = new CalendarEventPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        plugin.onAttachedToActivity(() -> activity);

        // Before any grant this asks for READ_CALENDAR and replies 0; after both grants, the
        // second call replies 1.
        call("requestPermission", null);
        // The user grants both permissions.
        shadowOf(activity.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        call("requestPermission", null);
        // The reply is the new event's id as text, "1" for the first event row, and deleteEvent
        // below reuses it.
        Object first = call("addEvent", Map.of("title", "Dentist", "note", "Bring the card",
                "startTime", 1798794000000L, "endTime", 1798797600000L, "remindTime", 30, "eventId", "", "allDay", 0));
        // Here remindTime comes as text, which the plugin also accepts.
        call("addEvent", Map.of("title", "Holiday", "note", "New Year's Day",
                "startTime", 1798761600000L, "endTime", 1798848000000L, "remindTime", "1440", "eventId", "", "allDay", 1));
        call("deleteEvent", Map.of("eventId", first));
        call("getEvent", null);
        // After the delete, only the Holiday row should remain.
        try (Cursor events = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            System.out.println("event rows left: " + DatabaseUtils.dumpCursorToString(events));
        }
    }

    private Object call(String method, Map<String, Object> arguments) {
        Object reply = messenger.send("calendar_event", method, arguments);
        System.out.println(method + " " + (arguments == null ? "" : arguments + " ") + "-> "
                + (reply == BinaryMessenger.NOT_IMPLEMENTED ? "notImplemented"
                : reply instanceof String ? "\"" + reply + "\"" : reply));
        return reply;
    }
}
