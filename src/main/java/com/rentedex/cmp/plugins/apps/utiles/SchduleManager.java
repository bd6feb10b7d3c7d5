/*
 * Syncs server schedule entries into the device calendar when the stored settings ask for it.
 * Realm CalenderEventInfo records serve two purposes: the record returned by last() supplies the
 * auto-sync flag, the apps JSON and the last sync time, and records also link a server
 * timeCalEventID to a local calendar event id. checkScheduleSync reads the flag and calls
 * syncSchedule, which posts the apps and the sync time to the server. For each returned entry it
 * either inserts a new event with a reminder and records the link, or updates the linked event and
 * replaces its reminder.
 */
package com.rentedex.cmp.plugins.apps.utiles;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.CalenderEventInfo;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 检查并同步日程
 *
 */
public class SchduleManager {
	private static String calanderEventURL = "content://com.android.calendar/events";
	/**
	 * Reminders provider URI, used both to insert reminders and to delete the old reminders of an
	 * updated event.
	 */
	private static String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";

	/**
	 * 根据数据库的配置判断是否是自动同步，判断是否需要开启同步
	 * @param context
	 */
	public static void checkScheduleSync(Context context){
		// Does nothing when no records exist; only the record returned by last() decides, so flags
		// on other records are ignored.
		Realm realm = Realm.getDefaultInstance();
		RealmResults<CalenderEventInfo> calenderEventInfoRealmResults = realm.where(CalenderEventInfo.class).findAll();
		if (calenderEventInfoRealmResults != null && calenderEventInfoRealmResults.size() > 0) {
			boolean autoSync = calenderEventInfoRealmResults.last().isAutoSync();
			if (autoSync) {
				syncSchedule(context);
			}
		}
	}


    /**
     * 同步日程安排
     * @param context
     */
	private static void syncSchedule(final Context context){

		// Rereads the records and the flag, so a call with auto-sync off or with no records
		// returns without sending any request.
		Realm realm = Realm.getDefaultInstance();
		final RealmResults<CalenderEventInfo> calenderEventInfoRealmResults = realm.where(CalenderEventInfo.class).findAll();
		if (calenderEventInfoRealmResults != null && calenderEventInfoRealmResults.size() > 0) {
			final boolean isSync = calenderEventInfoRealmResults.last().isAutoSync();
			if (!isSync) return;
			// syncTime and the apps JSON come from the same last record and are captured for use
			// inside the response callback.
			final String syncTime = calenderEventInfoRealmResults.last().getSyncTime();
			try {
				// A malformed apps string throws JSONException, which is caught at the end, so no
				// request is sent.
				JSONArray apps = new JSONArray(calenderEventInfoRealmResults.last().getApps());
				ServerInfo current = ServerInfoManager.getServerInfo();
				// The endpoint path is appended to the current server URL; the request is sent
				// asynchronously and its response is handled in the callback below.
				String url = current.getServerurl() + "/rentedex/rest/events/sync/arrangetimes";
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("apps",apps);
					// preSyncTime is sent only when a sync time is stored; otherwise the key is
					// absent from the body.
					if (syncTime != null) {
						paramJson.put("preSyncTime",syncTime);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				OkHttpRequestUtil.postAsync(url, paramJson.toString(), new CMPStringHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(data);
							// The success flag is read but not acted on; a missing datas array
							// ends processing.
							boolean  success = jsonObject.optBoolean("success");
							JSONArray jsonArray = jsonObject.optJSONArray("datas");
							if (jsonArray == null) {
								return;
							}
							// Entries are handled in order. A failed insert returns from the
							// callback, so later entries in the same response are not processed.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject dataObject = jsonArray.optJSONObject(i);
								String subject = dataObject.optString("subject");
								String timeCalEventID = dataObject.optString("timeCalEventID");
								long beginDate = dataObject.optLong("beginDate");
								long endDate = dataObject.optLong("endDate");
								String type = dataObject.optString("type");
								String status = dataObject.optString("status");
								long alarmDate = dataObject.optLong("alarmDate");
								boolean hasAttachments = dataObject.optBoolean("hasAttachments");
								int signifyType = dataObject.optInt("signifyType");
								String senderName = dataObject.optString("senderName");
								//日程是否已经添加
								boolean addedEvent = dataObject.optBoolean("addedEvent");
								//添加日程
								ContentValues values = new ContentValues();
								values.put(CalendarContract.Events.TITLE, subject);
								// type and status are joined with no separator; for example type
								// "meeting" and status "1" give "meeting1".
								values.put(CalendarContract.Events.DESCRIPTION, type + status);
								//插入账户--对应的是哪个账户
								values.put(CalendarContract.Events.CALENDAR_ID, 1); // 插入到哪个账户，默认1
								//对应的是服务器返回的timeCalEventID
								values.put(CalendarContract.Events.ORIGINAL_ID, timeCalEventID);
								// Setting and then reading back the same millisecond value leaves
								// it unchanged, so start equals beginDate and end equals endDate.
								Calendar mCalendar = Calendar.getInstance();
								mCalendar.setTimeInMillis(beginDate);
								long start = mCalendar.getTime().getTime();
								mCalendar.setTimeInMillis(endDate);
								long end = mCalendar.getTime().getTime();


								values.put(CalendarContract.Events.DTSTART, start);
								values.put(CalendarContract.Events.DTEND, end);
								values.put(CalendarContract.Events.HAS_ALARM, 1);// 设置有闹钟提醒
								values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai"); // 这个是时区，必须有，
								// Entries flagged addedEvent are inserted as new calendar events;
								// all others update the event recorded earlier for the same
								// timeCalEventID.
								if (addedEvent) {
									Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values); // 添加事件
									if (newEvent == null) {
										//添加日历失败直接返回
										return;
									}

									//添加闹钟提醒
									ContentValues mValues = new ContentValues();
									// parseId takes the new event's row id from the returned URI,
									// which links the reminder to that event.
									mValues.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
									// alarmDate is written unchanged as the reminder's minutes
									// value.
									mValues.put(CalendarContract.Reminders.MINUTES, alarmDate);
									mValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
									Uri newReminder = context.getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), mValues);
									if (newReminder == null) {
										//添加失败
										return;
									}

									//数据库中保存一个，方便后续取消日程安排用

									 CalenderEventInfo calenderEventInfo = new CalenderEventInfo();
									 // The new record repeats the settings of the last record, so
									 // reading the settings from the last record still works once
									 // this record is added.
									 calenderEventInfo.setEventId(ContentUris.parseId(newEvent));
									calenderEventInfo.setTimeCalEventID(timeCalEventID);
									 calenderEventInfo.setAutoSync(isSync);
									 calenderEventInfo.setApps(calenderEventInfoRealmResults.last().getApps());
									 calenderEventInfo.setSyncTime(syncTime);
									 // Each inserted event is recorded in its own transaction, so
									 // records for earlier entries persist even if a later entry
									 // stops the loop.
									 Realm realm = Realm.getDefaultInstance();
									 realm.beginTransaction();
									 realm.copyToRealm(calenderEventInfo);
									 realm.commitTransaction();
								} else {
									//更新已保存的日程并添加闹钟提醒
									Realm realmdelet = Realm.getDefaultInstance();
									// If no record matches the server id, the entry is skipped and
									// nothing is written to the calendar.
									RealmResults<CalenderEventInfo> calenderEventInfoRealmDeletResults = realmdelet.where(CalenderEventInfo.class).equalTo("timeCalEventID", timeCalEventID).findAll();
									if (calenderEventInfoRealmDeletResults != null && calenderEventInfoRealmDeletResults.size() > 0) {
										// When several records match, the event id of the last one
										// is used.
										long eventId1 = calenderEventInfoRealmDeletResults.last().getEventId();
										Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId1);
										// The update writes the same values an insert would, so
										// title, description, times, calendar id and original id
										// are all overwritten.
										context.getContentResolver().update(deleteUri, values, null, null);//通过日程ID更新日程
										ContentValues mValues = new ContentValues();
										mValues.put(CalendarContract.Reminders.EVENT_ID, eventId1);
										mValues.put(CalendarContract.Reminders.MINUTES, alarmDate);
										mValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
										// Earlier reminders of the event are removed before the
										// new reminder is inserted.
										context.getContentResolver().delete(Uri.parse(CALANDER_REMIDER_URL), CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId1)});
										Uri newReminder = context.getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), mValues);
										if (newReminder == null) {
											//添加失败
											return;
										}
									}
								}
							}
						} catch (JSONException e) {
							// A JSON error anywhere in the response stops processing of the
							// remaining entries; changes already made stay in place.
							e.printStackTrace();
							e.printStackTrace();
						}
					}

					// Request errors get no handling, so the calendar and the stored records stay
					// as they were.
					@Override
					public void onError(JSONObject data) {

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
