package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.android.util.DebugLog;

/**
 * The Class MessageStore.
 * 消息存储操作
 */
public final class MessageStore {

	/** The context. */
	private Context context;
	
	/** The open helper. */
	private DatabaseHelper helper;
    private SQLiteDatabase database;

    /**
     * Instantiates a new message store.
     * 
     * @param context the context
     */
    public MessageStore(Context context) {
        this.context = context;
    }

    /**
     * Opens the database, falling back to read-only access when it cannot be opened for writing.
     */
    public final void open() {
        helper = new DatabaseHelper(context);
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            database = helper.getReadableDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    public final void close() {
    	if (database != null) {
    		database.close();
    	}
    }

    /**
     * 插入一个新消息
     * Only millisecond, msgContent, msgId and appKey are stored; the status columns get fixed values.
     */
    public final long insertMessage(long millisecond, int type, int receivedStatus, int displayStatus, String msgContent, long msgId, long appKey) {
    	ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[7], millisecond);
        contentvalues.put(strings[5], 1);
        contentvalues.put(strings[4], 0);
        contentvalues.put(strings[3], 0);
        contentvalues.put(strings[9], msgContent);
        contentvalues.put(strings[8], msgId);
        contentvalues.put(strings[10], appKey);
        return database.insert(strings[1], null,
                contentvalues);
    }

    /**
     * 根据millisecond查表
     */
    public final Cursor queryById(long millisecond, int type) {
    	Cursor cursor;
        String selection = strings[11] + millisecond
                + strings[13] + strings[12];
        cursor = database.query(true, strings[1], columns, selection, null, null, null, null, null);

        if (cursor != null) {
        	cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Updates the message stored under the given millisecond.
     */
    public final boolean updateMessage(long millisecond, int status, int type, int unreadCount, String msgContent, long msgId, long appKey) {
        
    	boolean result = false;
        String selection = strings[11] + millisecond;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[7], millisecond);
        contentvalues.put(strings[5], status);
        contentvalues.put(strings[4], type);
        contentvalues.put(strings[3], 0);
        contentvalues.put(strings[9], msgContent);
        contentvalues.put(strings[8], msgId);
        contentvalues.put(strings[10], appKey);
        int rows = database.update(strings[1], contentvalues, selection, null);
        if (rows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Queries the messages matching the given app key.
     * 
     * @param messageId the message id
     * @param appKey the app key
     * @return the cursor
     */
    public final Cursor queryByKey(int messageId, long appKey) {
    	Cursor cursor;
        String selection = strings[14] + 1 + strings[2] + "" + appKey;
        cursor = database.query(true, strings[1], columns, selection, null, null, null, null, null);
        if (cursor != null) {
        	cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Updates the status columns of every message matching the fixed selection.
     * 
     * @return the boolean
     */
    public final boolean markAllRead() {
        boolean result = false;
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(strings[5], 0);
        contentvalues.put(strings[4], 1);
        contentvalues.put(strings[3], 0);
        int rows = database.update(strings[1], contentvalues, strings[6], null);
        if (rows > 0) {
           result = true;
        }
        return result;
    }
    
    /**
     * 查询最新的消息
     */
    public final Cursor queryRecent(long millisecond, long appKey) {
    	Cursor cursor;
        String selection = strings[0] + (millisecond + 300000L) + strings[2] + "" + millisecond;
        cursor = database.query(true, strings[1], columns, selection, null, null, null, null, null);
        if (cursor != null) {
        	cursor.moveToFirst();
        }
        return cursor;
    }
    
    /** Columns returned by the queries. */
    public static final String columns[];

    /**
     * Fill message.
     * db query messages to MessageRecord object
     * 
     * @param cursor the cursor
     * @param record the record to fill
     */
    public static void fillMessage(Cursor cursor, MessageRecord record) {
        
    	if (cursor == null || cursor.getCount() == 0) {
        	DebugLog.trace();
        } else {
        	if (record == null) {
        		record = new MessageRecord();
        	}
            record.setMillisecond(cursor.getLong(1));
            record.setType(cursor.getInt(2));
            record.setReceivedStatus(cursor.getInt(3));
            record.setDisplayStatus(cursor.getInt(4));
            record.setContent(cursor.getString(5));
            record.setMsgId(cursor.getLong(6));
            record.setAppKey(cursor.getLong(7));
            record.toString();
            DebugLog.debug();
        }
    }
    
    static final String strings[];
    static
    {
        // each entry is decoded in place by xoring its characters with a repeating five-value key;
        // the first fifteen form the string table, the last one is the first column name
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String decoded[] = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            char ac[] = encoded[i].toCharArray();
            int pos = 0;
            while (pos < ac.length)
            {
                int key;
                switch(pos % 5)
                {
                case 0:
                    key = 106;
                    break;

                case 1:
                    key = 119;
                    break;

                case 2:
                    key = 99;
                    break;

                case 3:
                    key = 100;
                    break;

                default:
                    key = 38;
                    break;
                }
                ac[pos] = (char)(ac[pos] ^ key);
                pos++;
            }
            decoded[i] = (new String(ac)).intern();
        }
        String as[] = new String[15];
        System.arraycopy(decoded, 0, as, 0, as.length);
        strings = as;
        as = new String[8];
        as[0] = decoded[15];
        as[1] = strings[7];
        as[2] = strings[5];
        as[3] = strings[4];
        as[4] = strings[3];
        as[5] = strings[9];
        as[6] = strings[8];
        as[7] = strings[10];
        columns = as;
    }
}
