/*
 * Keeps notification messages in memory and in a SQLite table whose key is each message's time as
 * text and whose value is the message as JSON. It also groups them into per-day TreeNode buckets
 * for today and the six days before. The constructor loads every row and drops messages more than
 * 7 days older than nowDate from both the list and the table. init rebuilds the buckets from the
 * full list, and addNotifyMsg either appends to today's bucket or calls init, then stores the
 * message. Every change is announced by the "broadcast_notify_update" broadcast, and nowDate is
 * the reference day shared by the bucketing code and TreeNode.getName.
 */
package com.garnorex.ble.library.manage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.garnorex.ble.library.BaseApplication;
import com.garnorex.ble.library.R;
import com.garnorex.ble.library.bean.NotifyMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyManage {
    /**
     * Master list of every loaded or added message, in load/add order; treeNodes is only ever
     * derived from it.
     */
    private ArrayList<NotifyMsg> notifyMsgs;
    private ArrayList<TreeNode>  treeNodes;
    /**
     * Reference day, set at construction and on every init; addNotifyMsg and TreeNode.getName
     * compare against it rather than the live clock.
     */
    private Calendar nowDate;

    public static String TYPE_HANDLERS_AUTH = "1";
    public static String TYPE_MSG_NONE_SCENE = "1";

    public static String TYPE_MSG_TIMER_SCENE = "2";
    private static NotifyManage notifyManage;
    private DbHelper dbHelper;
    private static final String TABLE= "notify";
    private static final String TIME = "time";
    private static final String VALUE = "value";

    public static NotifyManage getIns() {
        if (notifyManage == null) notifyManage = new NotifyManage();
        return notifyManage;
    }

    /**
     * dbHelper and nowDate must both be set before loadProperties, because loading needs the
     * database and the purge measures age against nowDate.
     */
    private NotifyManage() {
        notifyMsgs = new ArrayList<>();
        treeNodes = new ArrayList<>();
        nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());
        dbHelper = new DbHelper(BaseApplication.getApp());
        loadProperties();
    }

    public ArrayList<TreeNode> getTreeNodes() {
        return treeNodes;
    }

    /**
     * Builds buckets for offsets 0 to 6 days back, newest first, and skips days with no messages,
     * so treeNodes holds 0 to 7 nodes. Example: with messages only on today and two days ago, node
     * 0 is today and node 1 is two days ago.
     */
    public void init() {
        treeNodes.clear();
        nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());
        for (int i = 0; i < 7; i++) {
            Calendar nextDate = Calendar.getInstance();
            nextDate.setTimeInMillis(System.currentTimeMillis());
            // Calendar.add on DATE rolls across month and year borders, so the first of a month
            // minus one gives the previous month's last day.
            nextDate.add(Calendar.DATE, -i);
            System.out.println( nextDate.get(Calendar.DATE));
            ArrayList<NotifyMsg> dayMsg = new ArrayList<>();
            for (NotifyMsg notifyMsg : notifyMsgs) {
                if (isSameDate(nextDate, notifyMsg.getDate())) {
                    dayMsg.add(notifyMsg);
                }
            }
            if(dayMsg.size()>0){
                TreeNode treeNode = new TreeNode();
                treeNode.calendar = nextDate;
                // Ordering comes from NotifyMsg's own Comparable implementation.
                Collections.sort(dayMsg);
                treeNode.msgs = dayMsg;
                treeNodes.add(treeNode);
            }
        }
        notifyUpdate();
    }

    public void addNotifyMsg(NotifyMsg msg) {
        Calendar cal;
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The message joins the master list first so that init, if it runs below, already includes
        // it.
        notifyMsgs.add(msg);
        // Fast path only when the day has not rolled over since nowDate was set and today's node
        // (the first, newest) exists; otherwise the whole tree is rebuilt, which also refreshes nowDate.
        if (isSameDate(cal, nowDate) && treeNodes.size() != 0 && isSameDate(treeNodes.get(0).calendar, nowDate)) {
            for (TreeNode treeNode : treeNodes) {
                if (isSameDate(treeNode.calendar, nowDate)) {
                    treeNode.msgs.add(msg);
                    Collections.sort(treeNode.msgs);
                }
            }
        } else {
            init();
        }
        // The key is the message time; two messages with the same time share a primary key, so the
        // second insert is rejected and that message lives only in memory.
        insert(msg.getTime()+"",msgToJson(msg).toString());
        notifyUpdate();
    }

    public void notifyUpdate() {
        Intent intent = new Intent("broadcast_notify_update");
        BaseApplication.getApp().sendBroadcast(intent);
    }

    /**
     * Each row's TIME column restores the message time, and the VALUE column holds the JSON
     * written by msgToJson.
     */
    private void loadProperties() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.query(TABLE, new String[]{TIME,VALUE}, null,
                null, null, null, null);
        while (rs.moveToNext()) {
            String id = rs.getString(rs.getColumnIndex(TIME));
            String value = rs.getString(rs.getColumnIndex(VALUE));
            NotifyMsg notifyMsg = new NotifyMsg(value);
            if(notifyMsg!=null){
                notifyMsg.setTime(Long.parseLong(id));
            }
            notifyMsgs.add(notifyMsg);
        }
        rs.close();
        db.close();
        // i is decremented after a removal so the element that shifts into slot i is not skipped.
        // A message is purged only if more than 7 days older than nowDate, so one exactly 7 days
        // old stays in the list but falls outside init's 0 to 6 day window.
        for (int i = 0; i < notifyMsgs.size(); i++) {
            NotifyMsg msg = notifyMsgs.get(i);
            if(NotifyManage.getBetweenDay(msg.getDate(), nowDate)>7) {
                delete(msg.getTime()+"");
                notifyMsgs.remove(msg);
                i--;
            }
        }
    }

    /**
     * Empties memory and the table but keeps the database file, and sends no broadcast.
     */
    public void deleteAll(){
        treeNodes.clear();
        notifyMsgs.clear();
        deleteAllFromDb();
    }

    public void deleteDatabase(){
      treeNodes.clear();
      deleteAll();
      // If the file is removed, a fresh helper is made so the next open runs onCreate and
      // recreates the table; if not, the old helper is kept.
      boolean isDeleted = dbHelper.deleteDb();
      if(isDeleted){
          dbHelper = new DbHelper(BaseApplication.getApp());
      }
      notifyUpdate();
    }

    /**
     * Each write helper opens the writable database for one statement and closes it; exceptions
     * are printed and swallowed, so a failed write leaves memory and table out of step.
     */
    private void insert(String id, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(TIME, id);
            values.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.insert(TABLE, null, values);
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void delete(String time) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(TABLE, "time=?", new String[]{time});
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void deleteAllFromDb() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from notify");
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    private void update(String time, String value) {
        SQLiteDatabase db = null;
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            db = dbHelper.getWritableDatabase();
            db.update(TABLE, values, "time=?", new String[]{time});
            db.close();
        }catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Null optional fields are left out, and homeName is also left out when empty; time is not
     * written because it is stored in the key column. A JSONException returns whatever fields were
     * added before it.
     */
    private JSONObject msgToJson(NotifyMsg msg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("type", msg.getType());
            if(msg.getHandlers()!=null){
            jsonObject.put("handlers", msg.getHandlers());
            }
            if(msg.getMsg()!=null){
            jsonObject.put("msg", msg.getMsg());
            }
            jsonObject.put("id", msg.getId());
            if(msg.getName()!=null){
            jsonObject.put("name",  msg.getName());
            }
            if(msg.getImage()!=null){
                jsonObject.put("image",  msg.getImage());
            }
            if(!TextUtils.isEmpty(msg.getHomeName())){
                jsonObject.put("homeName",  msg.getHomeName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static class TreeNode {
        public Calendar calendar;
        public ArrayList<NotifyMsg> msgs;

        /**
         * Labels are relative to nowDate from the last init or construction. Example: with nowDate
         * on the 10th, a node on the 10th is "today", one on the 9th is "yesterday", and older
         * nodes are shown as yyyy.MM.dd.
         */
        public String getName() {
            if (isSameDate(calendar, NotifyManage.getIns().nowDate))
                return BaseApplication.getApp().getResources().getString(R.string.msg_notify_today);
            else if (NotifyManage.getBetweenDay(calendar, NotifyManage.getIns().nowDate)==1) {
                return BaseApplication.getApp().getResources().getString(R.string.msg_notify_yesterday);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                return formatter.format(calendar.getTime());
            }
        }
    }

    /**
     * Compares only the year, month and day-of-month fields, each in its own calendar's time zone,
     * so time of day is ignored.
     */
    private static boolean isSameDate(Calendar cal1, Calendar cal2) {
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * 进行比较相差天数
     */
    public static int getBetweenDay(Calendar calendar1,Calendar calendar2){
        // The copy lets the year-stepping loop below advance calendar1 without changing the
        // caller's Calendar.
        calendar1 = (Calendar) calendar1.clone();
        // 天数
        int days = calendar2.get(Calendar.DAY_OF_YEAR)
                - calendar1.get(Calendar.DAY_OF_YEAR);
        System.out.println("days=" + days);
        int y2 = calendar2.get(Calendar.YEAR);
        int y1 = calendar1.get(Calendar.YEAR);
        // Example: calendar1 on day 364 of a 365-day year and calendar2 on day 2 of the next year
        // give 2 - 364 = -362, plus 365 from the loop, for 3 days. No adjustment is made when
        // calendar1's year is later.
        if (y1 < y2) {// 跨年，按每年实际天数累加
            int maxDays = 0;
            while (y1 != y2) {
                maxDays += calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
                calendar1.add(Calendar.YEAR, 1);
                y1 = calendar1.get(Calendar.YEAR);
            }
            days += maxDays;
        }
        return days;
    }


    public class DbHelper extends SQLiteOpenHelper {
        private static final String TAG = "SQLiteHelper";
        private Context context;
        private static final int VERSION = 1;
        private static final String name = "notify.db";

        public DbHelper(Context context) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // time is a text primary key, which is why delete and update match it with "time=?"
            // and a string argument.
            String sql_method_table = "CREATE TABLE notify(time varchar(100) primary key, value TEXT, user varchar)";
            db.execSQL(sql_method_table);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The schema is at version 1, and an upgrade only logs.
            Log.d(TAG, "properties's db onUpgrade!");
        }


        /**
         * Removes the notify.db file through the context passed at construction.
         */
        public boolean deleteDb(){
          return context.deleteDatabase(name);
        }
    }
}
