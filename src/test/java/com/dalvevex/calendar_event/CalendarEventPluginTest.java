/*
 * Checks the plugin's channel jobs under Robolectric, with a fresh activity, in-memory calendar
 * provider and stub engine set up before each test. Each test sends calls through the messenger
 * that the plugin's binding holds. It then reads the provider's tables back or inspects the
 * permission requests Robolectric records on the activity. The helpers fix every event argument
 * except title, start and remindTime, and turn table rows into ContentValues for column checks.
 */
package com.dalvevex.calendar_event;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import calendarstore.CalendarStoreProvider;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the plugin, called over the channel as Flutter's engine joins it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventPluginTest {
    /**
     * JUnit builds a new instance for each test, so the messenger's handler and the plugin's state
     * never carry over between tests.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final CalendarEventPlugin plugin = new CalendarEventPlugin();
    /**
     * Kept so that onDetachedFromEngine gets the same binding the plugin was attached with.
     */
    private FlutterPlugin.FlutterPluginBinding engine;
    private Activity activity;

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered anew in each setup, so every test starts with empty tables whose ids begin at
        // 1.
        Robolectric.setupContentProvider(CalendarStoreProvider.class, CalendarContract.AUTHORITY);
        engine = new FlutterPlugin.FlutterPluginBinding(messenger);
        plugin.onAttachedToEngine(engine);
        plugin.onAttachedToActivity(() -> activity);
    }

    private Object call(String method, Map<String, Object> arguments) {
        return messenger.send("calendar_event", method, arguments);
    }

    /**
     * Every event spans one hour (3600000 ms), is all-day and has an empty eventId. remindTime is
     * an Object so a test can pass a number or text. The reply is cast to String because the
     * plugin answers with the new id as text.
     */
    private String addEvent(String title, long startTime, Object remindTime) {
        return (String) call("addEvent", Map.of("title", title, "note", title + " note", "startTime", startTime,
                "endTime", startTime + 3600000L, "remindTime", remindTime, "eventId", "", "allDay", 1));
    }

    /**
     * The provider returns all rows in _id order from its TreeMap, so get(0) is the first row
     * inserted.
     */
    private List<ContentValues> rows(Uri table) {
        List<ContentValues> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(table, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /** Asserts the value of each column, given as text, in a row. */
    private static void assertRow(ContentValues row, String... columnsAndValues) {
        // Arguments alternate between column and expected value, for example DTSTART then
        // "1798794000000". getAsString turns a stored Long into that text, and an odd count throws
        // on the last column.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            assertEquals(columnsAndValues[i], columnsAndValues[i + 1], row.getAsString(columnsAndValues[i]));
        }
    }

    private String[] lastRequested(Activity activity) {
        // Robolectric records the last permission request on the activity; it is null when no
        // request was made.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void detachFromEngineRemovesTheChannelHandler() {
        assertEquals(0, call("requestPermission", null));
        plugin.onDetachedFromEngine(engine);
        // With the handler removed, the stub messenger throws instead of replying.
        assertThrows(IllegalStateException.class, () -> call("requestPermission", null));
    }

    @Test
    public void addEventWritesEventAndReminderIntoTheDefaultCalendar() {
        // No calendar exists yet, and the provider accepts a calendar insert only with the
        // sync-adapter flag. This single row therefore shows the plugin added its own calendar as
        // a sync adapter.
        String id = addEvent("Dentist", 1798794000000L, 30);
        List<ContentValues> calendars = rows(Calendars.CONTENT_URI);
        assertEquals(1, calendars.size());
        assertRow(calendars.get(0), Calendars.NAME, "我的日历表");
        String calendarId = calendars.get(0).getAsString(Calendars._ID);
        assertRow(rows(Events.CONTENT_URI).get(0), Events._ID, id, Events.CALENDAR_ID, calendarId,
                Events.TITLE, "Dentist", Events.DESCRIPTION, "Dentist note", Events.DTSTART, "1798794000000",
                Events.DTEND, "1798797600000", Events.ALL_DAY, "1");
        List<ContentValues> reminders = rows(Reminders.CONTENT_URI);
        assertEquals(1, reminders.size());
        assertRow(reminders.get(0), Reminders.EVENT_ID, id, Reminders.MINUTES, "30",
                Reminders.METHOD, String.valueOf(Reminders.METHOD_ALARM));

        // A second event goes into the same calendar; remindTime may come as text.
        String second = addEvent("Holiday", 1798761600000L, "1440");
        // Still one row: the second event reuses the existing calendar instead of adding another.
        assertEquals(1, rows(Calendars.CONTENT_URI).size());
        assertRow(rows(Events.CONTENT_URI).get(1), Events._ID, second, Events.CALENDAR_ID, calendarId);
        assertRow(rows(Reminders.CONTENT_URI).get(1), Reminders.EVENT_ID, second, Reminders.MINUTES, "1440");
    }

    @Test
    public void deleteEventRemovesTheRowAndRefusesANegativeId() {
        String id = addEvent("Dentist", 1798794000000L, 30);
        // A negative id is refused with 0 and the row stays; a real id replies 1, the count
        // removed.
        assertEquals(0, call("deleteEvent", Map.of("eventId", "-1")));
        assertEquals(1, rows(Events.CONTENT_URI).size());
        assertEquals(1, call("deleteEvent", Map.of("eventId", id)));
        assertEquals(0, rows(Events.CONTENT_URI).size());
    }

    @Test
    public void requestPermissionAsksForReadThenWrite() {
        // Permissions are asked one per call, read before write, with request code 123. The reply
        // is 1 only once both are granted, otherwise 0.
        assertEquals(0, call("requestPermission", null));
        assertArrayEquals(new String[]{READ_CALENDAR}, lastRequested(activity));
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(READ_CALENDAR);
        assertEquals(0, call("requestPermission", null));
        assertArrayEquals(new String[]{WRITE_CALENDAR}, lastRequested(activity));

        shadowOf(activity.getApplication()).grantPermissions(WRITE_CALENDAR);
        assertEquals(1, call("requestPermission", null));
    }

    @Test
    public void getEventAndUnknownMethodsAreNotImplemented() {
        // getEvent answers notImplemented, just like a method the plugin has no case for.
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, call("getEvent", null));
        assertSame(BinaryMessenger.NOT_IMPLEMENTED, call("updateEvent", null));
    }

    @Test
    public void afterAConfigChangeCallsUseTheNewActivity() {
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After detach and reattach for a config change, requests must go to the new activity, and
        // the old one must see none.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> next);
        call("requestPermission", null);
        assertArrayEquals(new String[]{READ_CALENDAR}, lastRequested(next));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
