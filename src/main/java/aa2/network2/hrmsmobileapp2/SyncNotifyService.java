/*
 * Each start of the service runs one background request that fetches leave-approval counts and
 * posts a system notification when their total has changed. onStartCommand hands off to an
 * AsyncTask. Its doInBackground reads every response line and adds the two counts from the first
 * object of that line's JSON array. It then passes the total, together with the count stored in
 * the "SumLeave" preferences, to CheckNotification. Within this service, only CheckNotification
 * writes that stored count, and it calls sendNotification to build the notification on the
 * "HrmsMobile" channel.
 */
package aa2.network2.hrmsmobileapp2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Started (not bound) service that polls the leave-approval endpoint and posts a notification for
 * each response line it can parse whose count differs from the one last notified.
 */
public class SyncNotifyService extends Service {

    private NotificationManager mNotificationManager;
    private SharedPreferences sp;
    private String KEY_EMPID = "key_empid";
    private String LOG_TAG = "Datalog";
    private String LOG_TAGMaxYear = "BreakMaxYearAlert";

    private int notificationID = 1759;
    private int numMessages = 0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Starts the HTTP task and returns at once; the task posts the notifications itself.
     * START_STICKY asks the system to recreate the service after it is killed, and a restart may
     * pass a null intent, which is not read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadNotification();
        Log.d(LOG_TAG, "I ran!");

        return Service.START_STICKY;
    }

    /**
     * Runs the request on the AsyncTask's background thread without waiting for it. The JSON
     * argument is an empty object that the task never reads.
     */
    private void loadNotification() {
        JSONObject VersionChk_Json = new JSONObject();
        new SyncNotificationTask().execute(VersionChk_Json.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Checks the mobile network, then Wi-Fi. Any exception counts as offline.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return status;
    }

    /**
     * All the work happens in doInBackground: the request, the parsing and the notifications run
     * on the background thread, one response line at a time. The returned item is not changed
     * after it is constructed, and onPostExecute only calls super, so no result reaches the UI
     * thread.
     */
    private class SyncNotificationTask extends AsyncTask<String, String, NotificationItem> {
        @Override
        protected NotificationItem doInBackground(String... params) {
            NotificationItem objNotiItem = new NotificationItem("0" ,"","");
            // The agent id and agent code come from string resources and go into the query string
            // next to the employee id.
            String agentId = getResources().getString(R.string.agentid);
            String code = getResources().getString(R.string.agentcode);
            // Load data from MySharedPreference
            SharedPreferences User_Info = getSharedPreferences("UserInfo", MODE_PRIVATE);
            String Username = User_Info.getString("Username", "").toString();
            String SToken = User_Info.getString("SessionTicket", "").toString();

            // Get Current Date/Time
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String EDateStr = sdf.format(c.getTime());

            sdf = new SimpleDateFormat("HH");
            String EHourStr = sdf.format(c.getTime());

            sdf = new SimpleDateFormat("mm");
            c.add(Calendar.MINUTE, -3);
            String EMinuteStr = sdf.format(c.getTime());

            // Encode String to URL
            try {
                String categoryT = "[POWER][PAPER]";
                categoryT = URLEncoder.encode(categoryT, "UTF-8");
            } catch (Exception ex) {}

            // The query values are concatenated as they are, without URL encoding, so they have to
            // be plain tokens with no spaces and no characters such as & or =.
            String webServiceUrl = getResources().getString(R.string.hostWSName) + "/ws/api/HRMSMobile/GetNotificationForApproveLeaveRequest";
            webServiceUrl = webServiceUrl + "?AppId=" + session.EmpId + "&agentid=" + agentId + "&agentcode=" + code;

            Log.d(LOG_TAG,webServiceUrl);

            // The request runs synchronously on this background thread. Any exception while
            // sending it or reading the body ends the loop and reaches the outer catch, which logs
            // the failure and still returns the placeholder item. Notifications already posted for
            // earlier lines remain.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Prepare a request object
            HttpGet httpget = new HttpGet(webServiceUrl);
            // Accept JSON data
            httpget.setHeader("Accept", "application/json");
            httpget.setHeader("Content-type", "application/json; charset=utf-8");
            HttpResponse response;
            try {
                response = httpClient.execute(httpget);
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        instream));
                String inputLine;
                // Each line is treated as a complete JSON array. A line that is not valid JSON,
                // holds an empty array, or lacks any of TOTALLEAVEITEM, TOTALNTITEM or DATE_KEY
                // throws inside the inner try. That line is then skipped without affecting later
                // lines.
                while ((inputLine = reader.readLine()) != null) {
                    try {
                        Log.d("GetNotiApproveLeave", inputLine);
                        //Get data
                        JSONArray ONSSJsonObj = new JSONArray(inputLine);
                        JSONObject ONSO = ONSSJsonObj.getJSONObject(0);
                        // Bind data
                        String TotalLeave = ONSO.getString("TOTALLEAVEITEM");
                        String TotalNT = ONSO.getString("TOTALNTITEM");
                        // The counts arrive as strings and are summed as integers; for example,
                        // "3" and "2" give "5". A non-numeric value throws NumberFormatException,
                        // so that line posts no notification.
                        String AllReq_Count = String.valueOf(Integer.parseInt(TotalLeave) + Integer.parseInt(TotalNT));
                        String cn = ONSO.getString("DATE_KEY");
                        // Previous Cal
                        SharedPreferences Preapp = getSharedPreferences("SumLeave", MODE_PRIVATE);
                        // When no count has been stored, the default is "", which never equals a
                        // numeric string. So the first line parsed after install always notifies,
                        // even for a total of "0": "" differs from "0", and "0" is then stored.
                        String PreAllReq_Count = Preapp.getString("PreAllReq_Count", "").toString();
                        Log.d("DataLog","PreAllReq_Count="+PreAllReq_Count);
                        Log.d("DataLog","AllReq_Count="+AllReq_Count);

                        // Posts a notification, under a new random ID, only when the count differs
                        // from the one last notified.
                        CheckNotification(PreAllReq_Count, AllReq_Count);

                        Log.d("DataLog","You have " + AllReq_Count + " leave request from employee.");
                    } catch (Exception ex) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(LOG_TAG,"HTTP Fail.");
            }

            return objNotiItem;
        }

        @Override
        protected void onPostExecute(NotificationItem result) {
            super.onPostExecute(result);
        }
    }


    private void displayNotification(NotificationItem result) {
        Log.d(LOG_TAG,"notification!");

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("aA NEWS/Notification");

        if(result.getNoShort().equals("")){
            mBuilder.setContentText("You've received aA message.");
        }else{
            mBuilder.setContentText(result.getNoShort());
        }

        mBuilder.setColor(getResources().getColor(R.color.ActionTab));
        mBuilder.setTicker("New Message Alert!");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // Sound and vibration
        mBuilder.setSound(alarmSound);
        mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // New message count
        mBuilder.setNumber(++numMessages);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        String[] events = result.getNoLong().split("#");
        inboxStyle.setBigContentTitle("aA NEWS Details:");
        for (int i=0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }
        mBuilder.setStyle(inboxStyle);
        // End Inbox

        Intent resultIntent = new Intent(this, PreApp.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(PreApp.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);


        mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID allows you to update the notification later on.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Notifies only when the values differ, and then stores newValue as the previous count. Any
     * exception, including one from a null newValue, is logged and swallowed.
     */
    public void CheckNotification(String currentValue, String newValue){
        try{

            // The values are compared as text, so equal numbers written differently, such as "5"
            // and "05", would count as a change. The stored value normally comes from
            // String.valueOf, which writes no leading zeros.
            if (newValue.equals(currentValue)){
                Log.d("DataLog","do notthing");
            }else{
                // Store the count now notified as the previous count
                SharedPreferences sumleave = getSharedPreferences("SumLeave", MODE_PRIVATE);
                // The new count is saved synchronously with commit before the notification is
                // built. If sendNotification then throws, the count is still recorded, and the
                // same total will not notify again on the next poll.
                SharedPreferences.Editor editor = sumleave.edit();
                editor.putString("PreAllReq_Count", newValue);
                editor.commit();

                // The same sentence is used as both the body and the ticker, under a fixed title.
                sendNotification("You have " + newValue + " leave request from employee." ,"Hrms Mobile","You have " + newValue + " leave request from employee.");

                Log.d("DataLog","Sent Notification");
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds one auto-cancelling notification that opens PreApp with the extra Id set to 1 and
     * FLAG_ACTIVITY_CLEAR_TOP. The random number is both the notification ID and the PendingIntent
     * request code, so each change shows as its own notification with its own PendingIntent
     * instead of replacing the last one. FLAG_ONE_SHOT lets that PendingIntent fire only once.
     */
    private void sendNotification(String body,String title,String ticker) {
        Intent intent = new Intent(this, PreApp.class);
        intent.putExtra("Id", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notiID = generateRandom();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notiID, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "HrmsMobile")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setTicker(ticker)
                .setContentText(body)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification appears only on a registered channel, so the channel
        // is created on every call. Creating a channel whose ID already exists does not add a
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(new NotificationChannel("HrmsMobile", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.notify(notiID, notificationBuilder.build());


    }

    /**
     * nextInt(8999) returns 0 to 8998, so the IDs range from 1000 to 9998. If two calls return the
     * same value, the later notification replaces the earlier one under that ID.
     */
    public int generateRandom() {
        Random generator = new Random();
        int randomIndex = generator.nextInt( 9999 - 1000 ) + 1000;
        return randomIndex;
    }

}
