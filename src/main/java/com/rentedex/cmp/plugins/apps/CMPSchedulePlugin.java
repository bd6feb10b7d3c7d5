/*
 * Bridges a web page to the Android calendar through two Cordova actions: one saves a schedule
 * configuration and one reads it back. Saving stores the JSON in Realm, then posts the chosen apps
 * and the previous sync time to the server. Each event the server returns is inserted into or
 * updated in the device calendar, together with an alert reminder. The static syncTime carries the
 * server's sync marker from one save to the next. A Realm record links each server event ID to the
 * calendar row it created, so later updates can find that row.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.rentedex.cmp.entity.ServerInfo;
import com.rentedex.cmp.manager.service.ServerInfoManager;
import com.rentedex.cmp.plugins.apps.entity.CalenderEventInfo;
import com.rentedex.cmp.plugins.apps.entity.ScheduleInfo;
import com.rentedex.cmp.utiles.http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.utiles.http.utile.OkHttpRequestUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPSchedulePlugin extends CordovaPlugin{
    private final static String ACTION_READ = "readConfig";
    private final static String ACTION_WRITE = "writeConfig";
    /**
     * Shared by all plugin instances and null until a successful server reply sets it; it is sent
     * as preSyncTime on the next write.
     */
    private static String syncTime;
    private static String CALANDER_REMIDER_URL = "content://com.android.calendar/reminders";
    private static String calanderEventURL="content://com.android.calendar/events";

    /**
     * Returning false for any other action lets Cordova report it as unknown; both handlers take
     * the first array element, which is null if that element is missing or not an object.
     */
    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if(action.equals(ACTION_READ)){
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            readConfig(jsonObject,callbackContext);
            result = true;
        }else if(action.equals(ACTION_WRITE)){
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            writeConfig(jsonObject,callbackContext);
            result = true;
        }
        return result;
    }

    private void writeConfig(JSONObject jsonObject,CallbackContext callbackContext){
        JSONObject dataJson = jsonObject.optJSONObject("data");
        Realm realm = Realm.getDefaultInstance();
        // Every write adds a new ScheduleInfo row rather than replacing one; readConfig returns
        // only the last row.
        final ScheduleInfo shceduleInfo = new ScheduleInfo();
        shceduleInfo.setData(dataJson.toString());
        realm.beginTransaction();
        realm.copyToRealm(shceduleInfo);
        realm.commitTransaction();

        // The opt getters fall back to false or 0 when a key is missing, so an absent interval
        // reads as 0.
        final boolean autoSync = dataJson.optBoolean("autoSync");
        final long interval = dataJson.optLong("interval");
        final boolean immediateSync = dataJson.optBoolean("immediateSync");
        final JSONArray apps = dataJson.optJSONArray("apps");

        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        String baseUrl = serverInfo.getServerurl();
        final String url = baseUrl+"/rentedex/rest/events/sync/arrangetimes";
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("apps",apps);
            // Left out on the first sync of a process, while syncTime is still null.
            if(syncTime!=null){
                paramsJson.put("preSyncTime",syncTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page is answered before the network call, so it does not wait for the sync to
        // finish.
        callbackContext.success();
        OkHttpRequestUtil.postAsync(url, paramsJson.toString(), new CMPStringHttpResponseHandler(){

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.optBoolean("success");
                    JSONArray datas = jsonObject.optJSONArray("datas");
                    if(!success || datas==null){
                        return;
                    }
                    // optString gives an empty string when the key is absent, so a successful
                    // reply without syncTime sends an empty preSyncTime next time.
                    syncTime = jsonObject.optString("syncTime");
                    for(int i=0;i<datas.length();i++){
                        JSONObject object = datas.optJSONObject(i);
                        String subject = object.optString("subject");
                        String timeCalEventID = object.optString("timeCalEventID");
                        long beginDate = object.optLong("beginDate");
                        long endDate = object.optLong("endDate");
                        String type = object.optString("type");
                        String status = object.optString("status");
                        long alarmDate = object.optLong("alarmDate");
                        boolean hasAttachments = object.optBoolean("hasAttachments");
                        int signifyType = object.optInt("signifyType");
                        String senderName = object.optString("senderName");
                        // True means the entry is new and gets a calendar insert; false means it
                        // updates the row recorded earlier for the same timeCalEventID.
                        boolean addedEvent = object.optBoolean("addedEvent");

                        ContentValues event = new ContentValues();
                        event.put(CalendarContract.Events.TITLE, subject);
                        // The two values are joined with no separator, so type "a" and status "b"
                        // become "ab".
                        event.put(CalendarContract.Events.DESCRIPTION, type+status);
                        event.put(CalendarContract.Events.CALENDAR_ID, 1);
                        event.put(CalendarContract.Events.ORIGINAL_ID,timeCalEventID);

                        // Setting and then reading the Calendar's time gives back the same
                        // millisecond values as beginDate and endDate.
                        Calendar mCalendar = Calendar.getInstance();
                        mCalendar.setTimeInMillis(beginDate);
                        long mStartTime = mCalendar.getTime().getTime();
                        mCalendar.setTimeInMillis(endDate);
                        long mEndTime = mCalendar.getTime().getTime();
                        event.put(CalendarContract.Events.DTSTART, mStartTime);
                        event.put(CalendarContract.Events.DTEND, mEndTime);
                        event.put(CalendarContract.Events.HAS_ALARM, 1);
                        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");

                        //判断是否立刻同步
                        if(immediateSync) {
                            if (addedEvent) {
                                // A null URI ends onSuccess, so the entries after this one are not
                                // processed.
                                Uri newEvent = cordova.getActivity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
                                if(newEvent==null){
                                    return;
                                }
                                ContentValues values = new ContentValues();
                                // parseId reads the trailing number of the returned URI, so a URI
                                // ending in /events/42 gives event ID 42.
                                values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
                                // alarmDate from the server is stored as the reminder's minutes
                                // value.
                                values.put(CalendarContract.Reminders.MINUTES, alarmDate);
                                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                Uri newReminder =  cordova.getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), values);
                                if(newReminder==null){
                                    return;
                                }
                                // Links the server's timeCalEventID to the local event ID so that
                                // a later update can find this row; it also keeps the settings of
                                // this sync.
                                CalenderEventInfo info = new CalenderEventInfo();
                                info.setEventId(ContentUris.parseId(newEvent));
                                info.setTimeCalEventID(timeCalEventID);
                                info.setAutoSync(autoSync);
                                info.setApps(apps.toString());
                                info.setSyncTime(syncTime);
                                Realm realm = Realm.getDefaultInstance();
                                realm.beginTransaction();
                                realm.copyToRealm(info);
                                realm.commitTransaction();
                            } else {
                                Realm realm = Realm.getDefaultInstance();
                                // If several records share this ID, the last one is used.
                                RealmResults<CalenderEventInfo> eventInfos = realm.where(CalenderEventInfo.class)
                                        .equalTo("timeCalEventID",timeCalEventID)
                                        .findAll();
                                if(eventInfos!=null&&eventInfos.size()>0){
                                    long eventId = eventInfos.last().getEventId();
                                    Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,eventId);
                                    cordova.getActivity().getContentResolver().update(uri,event,null,null);
                                    ContentValues values = new ContentValues();
                                    values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                                    values.put(CalendarContract.Reminders.MINUTES, alarmDate);
                                    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                                    try {
                                        // Removing the event's old reminders before inserting the
                                        // new one leaves the event with a single reminder.
                                        cordova.getActivity().getContentResolver().delete(Uri.parse(CALANDER_REMIDER_URL), CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
                                        Uri newReminder =  cordova.getActivity().getContentResolver().insert(Uri.parse(CALANDER_REMIDER_URL), values);
                                        if(newReminder==null){
                                            return;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // Runs when the request fails, even though success was already sent to the page.
                callbackContext.error("set schedule fail");
            }
        });
    }

    /**
     * Returns the most recently saved configuration JSON string, or an empty string when none has
     * been saved.
     */
    private void readConfig(JSONObject jsonObject,CallbackContext callbackContext){
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ScheduleInfo> scheduleInfos = realm.where(ScheduleInfo.class)
                .findAll();
        if(scheduleInfos!=null&&scheduleInfos.size()>0){
            ScheduleInfo info = scheduleInfos.last();
            callbackContext.success(info.getData());
        }else{
            callbackContext.success("");
        }
    }
}
