/*
 * Holds one event's fields as public final values set once by the constructor. Nothing is checked,
 * so nulls and any allDay number pass through unchanged.
 */
package com.dalvevex.calendar_event;

import java.util.List;

/** One event as the plugin receives it from Flutter; CalendarManager writes it to the calendar. */
public class CalendarEvent {
    public final String title;
    public final String note;
    public final List<Integer> reminderMinutes;
    public final String eventId;
    public final Long startTime;
    public final Long endTime;
    public final int allDay;

    public CalendarEvent(String title, String note, List<Integer> reminderMinutes, String eventId,
                         Long startTime, Long endTime, int allDay) {
        this.title = title;
        this.note = note;
        // The caller's list is kept by reference, not copied, so later changes to it show here.
        this.reminderMinutes = reminderMinutes;
        this.eventId = eventId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
    }
}
