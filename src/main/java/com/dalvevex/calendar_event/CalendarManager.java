/*
 * Reads and writes the device calendar through CalendarContract and a ContentResolver. insertEvent
 * and deleteEvent first store the resolver in a shared static field. getCalendarId and
 * createDefaultCalendar read the resolver from that field rather than from their Context, so they
 * work only after one of those public methods has run. Both public methods use the first calendar
 * the provider returns and create a local calendar when there is none. The permission checks
 * report the current grant and may start a system request whose answer goes to the activity, not
 * back here.
 */
package com.dalvevex.calendar_event;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.icu.util.TimeZone;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CalendarManager {
    /**
     * Shared by every call and overwritten on each insertEvent and deleteEvent.
     */
    private static ContentResolver resolver;
    private static Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
    private static Uri eventUri = CalendarContract.Events.CONTENT_URI;
    private static Uri reminderUri = CalendarContract.Reminders.CONTENT_URI;

    public static boolean checkReadCalendarPermission(Context context) {
        //检查是否已经授予权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // The Context must be an Activity, or this cast throws ClassCastException.
            Activity activity = (Activity) context;
            // A request is made only when no rationale is due. Either way false is returned at
            // once, because the request is asynchronous; a grant shows up on a later call.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, 123);
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkWriteCalendarPermission(Context context) {
        //检查是否已经授予权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = (Activity) context;
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR)) {
                // Same flow as the read check, for the write permission.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, 123);
            }
            return false;
        } else {
            return true;
        }
    }


    /**
     * Inserts a calendar owned by the fixed account and returns its row id, or -1 on failure. The
     * callers ignore this value and query again.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static long createDefaultCalendar(Context context) {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "我的日历表");
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "myAccount");
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "myType");
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "myDisplayName");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        // The calendar takes the device's default zone, while events get a fixed zone in
        // insertEvent.
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "myAccount");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // Only a sync adapter may add a calendar, and it says so in the Uri, with its account.
        Uri insert = resolver.insert(calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "myAccount")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "myType").build(), value);
        if (insert == null) return -1;
        return ContentUris.parseId(insert);
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    public static String insertEvent(Context context, CalendarEvent event) {
        resolver = context.getContentResolver();
        // When no calendar exists, one is created and the lookup runs again, so the new calendar,
        // being the only row, becomes the first.
        int calendarId = getCalendarId(context);
        if (calendarId == -1) {
            createDefaultCalendar(context);
            calendarId = getCalendarId(context);
        }
        Log.i("TAG", "STStart " + event.startTime);
        ContentValues eventValues = new ContentValues();
        eventValues.put(CalendarContract.Events.DTSTART, event.startTime);
        eventValues.put(CalendarContract.Events.DTEND, event.endTime);
        eventValues.put(CalendarContract.Events.TITLE, event.title);
        eventValues.put(CalendarContract.Events.DESCRIPTION, event.note);
        eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // The event zone is a fixed id, independent of the device zone stored on the calendar.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        eventValues.put(CalendarContract.Events.ALL_DAY, event.allDay);
        Uri insertEventUri = resolver.insert(eventUri, eventValues);
        // An empty string is the failure signal that the plugin passes to Flutter.
        if (insertEventUri == null) return "";
        long parseId = ContentUris.parseId(insertEventUri);
        ContentValues reminderValues = new ContentValues();
        // Each minute value becomes one alarm reminder row. The same ContentValues is reused, and
        // each pass overwrites its three keys. If a reminder insert fails, the method returns ""
        // after the event row has already been written.
        for (int minute : event.reminderMinutes) {
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, parseId);
            reminderValues.put(CalendarContract.Reminders.MINUTES, minute);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALARM);
            Uri uri = resolver.insert(reminderUri, reminderValues);
            if (uri == null) return "";
        }
        Log.i("TAG", String.valueOf(parseId));
        return String.valueOf(parseId);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static int deleteEvent(Context context, String id) {
        resolver = context.getContentResolver();
        long calendarId = getCalendarId(context);
        if (calendarId == -1) {
            createDefaultCalendar(context);
            calendarId = getCalendarId(context);
        }
        // Long.parseLong throws NumberFormatException for a non-numeric id. For "42" the delete
        // targets the events Uri with /42 appended.
        long eventId = Long.parseLong(id);
        if (eventId < 0) return 0;
        Uri deleteUri = ContentUris.withAppendedId(eventUri, eventId);
        int rowCount = resolver.delete(deleteUri, null, null);
        // Collapses the deleted row count to 1 or 0.
        if (rowCount == 0) return 0;
        return 1;
    }

    /**
     * Queries every calendar with all columns and takes the _ID of the first row. It returns -1
     * for a null or empty cursor, and the finally block closes the cursor on every path.
     */
    private static int getCalendarId(Context context) {
        Cursor calendarCursor = resolver.query(calendarUri, null, null, null, null);
        try {
            if (calendarCursor == null || calendarCursor.getCount() == 0) {
                return -1;
            }
            calendarCursor.moveToFirst();
            // Suppresses the lint warning that getColumnIndex may return -1; the column is present
            // here because a null projection selects all columns.
            @SuppressLint("Range")
            int result = calendarCursor.getInt(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
            return result;
        } finally {
            if (calendarCursor != null)
                calendarCursor.close();
        }
    }
}
