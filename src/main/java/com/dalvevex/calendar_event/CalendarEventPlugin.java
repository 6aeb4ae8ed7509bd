/*
 * Connects the "calendar_event" method channel to CalendarManager. onAttachedToEngine makes this
 * object the channel's handler, and the activity callbacks keep a weak reference to the current
 * activity. onMethodCall dispatches on the method name, reads the arguments from the call, and
 * passes that activity as the Context for the calendar work before replying. addEvent replies with
 * the new event id as a string, deleteEvent replies with 1 or 0, and requestPermission replies
 * with 1 only when both calendar permissions are granted. getEvent and unknown names reply
 * notImplemented.
 */
package com.dalvevex.calendar_event;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** CalendarEventPlugin */
public class CalendarEventPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel = null;
  /**
   * Held weakly so the plugin does not keep the activity alive; it is replaced on attach and
   * reattach and cleared on detach.
   */
  private WeakReference<Activity> activityRef = null;

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    this.activityRef = new WeakReference<>(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    this.activityRef = new WeakReference<>(binding.getActivity());
  }

  @Override
  public void onDetachedFromActivity() {
    activityRef = null;
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "calendar_event");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is removed, so later messages on this channel reach no code.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("addEvent")) {
      String title = call.argument("title");
      String description = call.argument("note");
      Long startTime = call.argument("startTime");
      Long endTime = call.argument("endTime");

      List<Integer> minutes = new ArrayList<>();
      // Converting through toString then parseInt accepts a number or a numeric string, so a
      // remindTime of 15 gives the single-element list [15].
      minutes.add(Integer.parseInt(call.argument("remindTime").toString()));

      String eventId = call.argument("eventId");
      int allDay = call.argument("allDay");
      CalendarEvent event = new CalendarEvent(title, description, minutes, eventId, startTime, endTime, allDay);
      // insertEvent returns an empty string when the event or its reminder cannot be inserted, and
      // that string is sent back unchanged.
      String id = CalendarManager.insertEvent(activityRef.get(), event);
      result.success(id);
    } else if (call.method.equals("deleteEvent")) {
      String eventId = call.argument("eventId");
      int deleted = CalendarManager.deleteEvent(activityRef.get(), eventId);
      // Replies with 1, or with 0 when the id was negative or no row was deleted.
      result.success(deleted);
    } else if (call.method.equals("getEvent")) {
      result.notImplemented();
    } else if (call.method.equals("requestPermission")) {
      // If read is missing, write is never checked and the reply is 0; if read is granted and
      // write is not, the write check may prompt the user and the reply is still 0.
      if (CalendarManager.checkReadCalendarPermission(activityRef.get())) {
        if (CalendarManager.checkWriteCalendarPermission(activityRef.get())) {
          result.success(1);
        } else {
          result.success(0);
        }
      } else {
        result.success(0);
      }
    } else {
      result.notImplemented();
    }
  }
}
