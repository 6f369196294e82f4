/*
 * Keeps local notifications in a MessageStore and sends them as ordered broadcasts when their
 * broadcast time comes. saveNotification writes a notification and, if it is due within 300000 ms,
 * schedules a trigger on a main-looper Handler. restoreNotifications schedules the records
 * returned for that same window, and sendDueNotifications broadcasts matching records and rewrites
 * them. Each method opens the shared static store, reads rows into one shared static MessageRecord
 * through a cursor, and closes both in a finally block. The static initializer must finish before
 * any use because it creates the executor, the record and the string table.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.data.MessageRecord;
import cn.jpush.android.data.MessageStore;
import cn.jpush.android.util.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地通知
 */
public final class LocalNotificationManager {
    /**
     * Created lazily by getInstance; the static initializer sets it to null.
     */
    private static LocalNotificationManager instance;
    /**
     * Single-thread executor created in the static initializer, so tasks from
     * loadNotificationsAsync run one after another and off the caller's thread.
     */
    private static ExecutorService executor;
    /**
     * Bound to the main looper, so scheduled triggers run on the main thread whatever thread
     * called saveNotification or restoreNotifications.
     */
    private Handler handler = null;
    Context context = null;
    /**
     * Package name of the context passed to the first getInstance call; sendDueNotifications uses
     * it as the broadcast target and as the permission prefix.
     */
    String packageName = "";
    /**
     * Shared by every method and created on first use from whichever context arrives first. Each
     * method opens it and closes it again before returning, so it does not stay open between
     * calls.
     */
    static MessageStore store;
    /**
     * Scratch object that MessageStore.fillMessage overwrites for every row, so its values hold
     * only for the row just filled.
     */
    static MessageRecord record;
    static final String[] STRINGS;

    /**
     * Private, so instances come only from getInstance.
     */
    private LocalNotificationManager(Context context) {
        DebugLog.trace();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.packageName = this.context.getPackageName();
    }

    /**
     * Returns the single instance and builds it on the first call; later calls ignore their
     * context argument.
     */
    public static LocalNotificationManager getInstance(Context context) {
        DebugLog.trace();
        if (instance == null) {
            instance = new LocalNotificationManager(context);
        }
        return instance;
    }

    /**
     * Opens the store, calls markAllRead and closes it again; a true result is only traced.
     */
    public static void initStore(Context context) {
        DebugLog.debug(STRINGS[0], STRINGS[1]);
        if (store == null) {
            store = new MessageStore(context);
        }
        store.open();
        if (store.markAllRead()) {
            DebugLog.trace();
        }
        store.close();
    }

    /**
     * Looks up the record with this id and, when its state is above zero, rewrites it with flags
     * 0, 1, 0 while keeping its content and both times. Returns false if any step throws and true
     * otherwise, including when no rewrite was needed. The cursor and store are closed on both
     * paths.
     */
    public static boolean refreshNotification(Context context, long notificationId) {
        DebugLog.debug(STRINGS[0], STRINGS[9]);
        if (store == null) {
            store = new MessageStore(context);
        }
        Cursor cursor = null;
        try {
            store.open();
            cursor = store.queryById(notificationId, 0);
            MessageStore.fillMessage(cursor, record);
            if (record.getState() > 0) {
                new StringBuilder(STRINGS[10]).append(record.getState()).toString();
                DebugLog.trace();
                store.updateMessage(notificationId, 0, 1, 0, record.getContent(), record.getBroadcastTime(), record.getCreateTime());
            }
        } catch (Exception exception) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            store.close();
        }
        return true;
    }

    public final boolean saveNotification(Context context, JPushLocalNotification notification) {
        DebugLog.debug(STRINGS[0], STRINGS[2]);
        long now = System.currentTimeMillis();
        // Negative when the broadcast time has already passed, and scheduleNotification then posts
        // the trigger at once. Example: a time 120000 ms ahead gives delay 120000, which is under
        // the window and is posted with that delay; a time 600000 ms ahead is only stored.
        long delay = notification.getBroadcastTime() - now;
        // The result is only traced; saving continues either way.
        if (ServiceInterface.isPushStopped(context)) {
            DebugLog.trace();
        }
        if (store == null) {
            store = new MessageStore(context);
        }
        boolean stored = true;
        Cursor cursor = null;
        try {
            store.open();
            cursor = store.queryById(notification.getNotificationId(), 0);
            MessageStore.fillMessage(cursor, record);
            // If the record filled from this query carries a different id, a new row is inserted.
            // Otherwise the existing row is overwritten with the same flags 1, 0, 0 and the
            // current time as its create time.
            if (record.getNotificationId() != notification.getNotificationId()) {
                store.insertMessage(notification.getNotificationId(), 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
            } else {
                store.updateMessage(notification.getNotificationId(), 1, 0, 0, notification.toJSON(), notification.getBroadcastTime(), now);
            }
        } catch (Exception exception) {
            // A failed store write only changes the return value; the scheduling below still runs.
            stored = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            store.close();
        }
        // notifications due within five minutes are scheduled right away
        if (delay < 300000L) {
            scheduleNotification(notification.getNotificationId(), delay);
            return stored;
        }
        return stored;
    }

    /**
     * Schedules a trigger for each record that queryRecent returns for now and the 300000 ms
     * window, using broadcast time minus now as the delay. The inner catch swallows exceptions
     * thrown while reading, after cleanup has run; the outer catch logs failures outside it, such
     * as building the store.
     */
    public final void restoreNotifications(Context context) {
        DebugLog.trace();
        try {
            if (store == null) {
                store = new MessageStore(context);
            }
            Cursor cursor = null;
            try {
                store.open();
                long now = System.currentTimeMillis();
                cursor = store.queryRecent(now, 300000L);
                if (cursor.moveToFirst()) {
                    do {
                        MessageStore.fillMessage(cursor, record);
                        scheduleNotification(record.getNotificationId(), record.getBroadcastTime() - now);
                    } while (cursor.moveToNext());
                }
            } catch (Exception exception) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                store.close();
            }
        } catch (Exception e) {
            new StringBuilder(STRINGS[13]).append(e).toString();
            DebugLog.trace();
            e.printStackTrace();
        }
    }

    /**
     * Hands a NotificationCheckTask for this manager and context to the executor and returns at
     * once.
     */
    public final void loadNotificationsAsync(Context context)
    {
        DebugLog.trace();
        executor.execute(new NotificationCheckTask(this, context));
    }

    /**
     * Negative ids are dropped with an error log. A delay of zero or less posts the trigger to run
     * as soon as the main thread is free. A positive delay goes through postDelayed, which counts
     * uptime, so time the device spends in deep sleep is not counted.
     */
    private void scheduleNotification(long notificationId, long delay){
        DebugLog.trace();
        if (notificationId < 0L) {
            DebugLog.error();
            return;
        }
        if (handler != null) {
            NotificationTrigger trigger = new NotificationTrigger(this, notificationId);
            if (delay <= 0L) {
                DebugLog.trace();
                handler.post(trigger);
                return;
            }
            new StringBuilder(STRINGS[11]).append(delay).toString();
            DebugLog.trace();
            handler.postDelayed(trigger, delay);
        }
    }

    /**
     * Sends an ordered broadcast whose action, extra keys and permission suffix come from STRINGS.
     * The target package goes in as both an extra and the intent category, and only receivers
     * holding the permission built from targetPackage plus STRINGS[7] get it. The integer extra is
     * always 1.
     */
    final void sendNotificationBroadcast(Context context, String content, String targetPackage, String extra){
        DebugLog.trace();
        Intent intent = new Intent(STRINGS[4]);
        intent.putExtra(STRINGS[6], extra);
        intent.putExtra(STRINGS[8], targetPackage);
        intent.putExtra(STRINGS[5], content);
        intent.putExtra(STRINGS[3], 1);
        intent.addCategory(targetPackage);
        context.sendOrderedBroadcast(intent, targetPackage + STRINGS[7]);
        DebugLog.trace();
    }

    /**
     * Reads the records that queryByKey(1, now) returns and broadcasts each one's content to the
     * manager's package with an empty extra. Each record is then rewritten with flags 0, 0, 0,
     * keeping its content and both times. An exception ends the loop; its message is logged, and
     * the cursor and store are still closed.
     */
    static void sendDueNotifications(LocalNotificationManager manager, Context context) {
        DebugLog.trace();
        Cursor cursor = null;
        try {
            if (store == null) {
                store = new MessageStore(context);
            }
            store.open();
            long now = System.currentTimeMillis();
            if ((cursor = store.queryByKey(1, now)).moveToFirst()) {
                do {
                    MessageStore.fillMessage(cursor, record);
                    manager.sendNotificationBroadcast(context, record.getContent(), manager.packageName, "");
                    store.updateMessage(record.getNotificationId(), 0, 0, 0, record.getContent(), record.getBroadcastTime(), record.getCreateTime());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.warn(STRINGS[0], new StringBuilder(STRINGS[12]).append(e.getMessage()).toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            store.close();
        }
    }

    /**
     * Builds the 14 entries of STRINGS the same way for each slot: every char of the current
     * encoded text is XORed with one of five keys picked by its position modulo 5, and the result
     * is interned. The default branch fills slot 0 and each case k fills slot k + 1, so the slots
     * are filled in order from 0 to 13.
     */
    static
    {
        String[] decoded = new String[14];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int nextStep = -1;
        outer:
        while (true)
        {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int end = length;
            char[] buffer = chars;
            int checkEnd;
            if (length == 1)
                checkEnd = 0;
            else
                checkEnd = 1;
            while (true)
            {
                if (checkEnd == 0)
                {
                    char[] current = buffer;
                    int charIndex = position;
                    while (true)
                    {
                        char ch = current[charIndex];
                        int key;
                        switch (position % 5)
                        {
                            case 0:
                                key = 51;
                                break;

                            case 1:
                                key = 33;
                                break;

                            case 2:
                                key = 86;
                                break;

                            case 3:
                                key = 17;
                                break;

                            default:
                                key = 36;
                                break;
                        }
                        current[charIndex] = (char)(ch ^ key);
                        position++;
                        if (end != 0)
                            break;
                        current = buffer;
                        charIndex = end;
                    }
                    checkEnd = 1;
                    continue;
                }
                if (end <= position)
                {
                    String value = new String(buffer).intern();
                    switch (step)
                    {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            nextStep = 1;
                            continue outer;

                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            nextStep = 2;
                            continue outer;

                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            nextStep = 3;
                            continue outer;

                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            nextStep = 4;
                            continue outer;

                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            nextStep = 5;
                            continue outer;

                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            nextStep = 6;
                            continue outer;

                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            nextStep = 7;
                            continue outer;

                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            nextStep = 8;
                            continue outer;

                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            nextStep = 9;
                            continue outer;

                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            nextStep = 10;
                            continue outer;

                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            nextStep = 11;
                            continue outer;

                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            nextStep = 12;
                            continue outer;

                        // After slot 13 the array is published and the other static fields are
                        // set. instance, executor, store and record are assigned only here, so
                        // they exist only once every slot is filled.
                        case 12:
                            target[index] = value;
                            STRINGS = decoded;
                            instance = null;
                            executor = Executors.newSingleThreadExecutor();
                            store = null;
                            record = new MessageRecord();
                            break outer;

                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            nextStep = 0;
                            continue outer;
                    }
                }
                checkEnd = 0;
            }
        }
    }
}
