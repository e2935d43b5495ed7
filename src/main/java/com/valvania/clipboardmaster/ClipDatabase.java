/*
 * Keeps clips in one SQLite table whose text column is unique. Storing a text twice therefore
 * replaces its row, and the autoincrement id both orders the list and marks the newest clip. All
 * reads go through query, which maps rows to ClipItem in descending id order. Writes either insert
 * with replace or delete and then insert, and each write that ends in addClip or in the star flip
 * refreshes the home-screen widgets. The single instance holds the application context, so callers
 * may pass any Context.
 */
package com.valvania.clipboardmaster;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The clip store: one table, each text stored once, newest first. One instance per process; after
 * close() the next call opens the database again.
 */
public class ClipDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "clips.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared by every caller; getInstance is synchronized so that two threads cannot each create a
     * helper.
     */
    private static ClipDatabase instance;

    private Context context;

    public static synchronized ClipDatabase getInstance(Context context) {
        if (instance == null)
            instance = new ClipDatabase(context.getApplicationContext());
        return instance;
    }

    private ClipDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The backup copies the database file itself, so every write must be in that file.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so a replaced row always gets a higher id than every
        // existing row, and sorting by _id DESC puts it first.
        db.execSQL("CREATE TABLE clips (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL UNIQUE,"
                + " date INTEGER NOT NULL, starred INTEGER NOT NULL DEFAULT 0, tag INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Shows the list again after the database file was replaced, reopening the store when asked.
     */
    public static void refresh(ActivityMain activity, boolean reopen, String filter) {
        if (reopen)
            getInstance(activity).close();
        activity.showClips(filter);
    }

    private List<ClipItem> query(String selection, String... args) {
        List<ClipItem> clips = new ArrayList<ClipItem>();
        Cursor cursor = getReadableDatabase().query("clips", new String[]{"text", "date", "starred", "tag"},
                selection, args, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                // Columns come back in projection order: 0 is the text, 1 the date in
                // milliseconds, 2 the star and 3 the tag; any star value above 0 counts as
                // starred.
                clips.add(new ClipItem(cursor.getString(0), new Date(cursor.getLong(1)),
                        cursor.getInt(2) > 0, false, cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return clips;
    }

    public List<ClipItem> getClips() {
        return query(null);
    }

    public ClipItem findClip(String text) {
        List<ClipItem> clips = query("text = ?", text);
        return clips.isEmpty() ? null : clips.get(0);
    }

    /**
     * Text containing filter ("" for all) with tag equal to tag (-1 for any).
     */
    public List<ClipItem> getItems(String filter, int tag) {
        return getItems(filter, tag, false);
    }

    public List<ClipItem> getStarredItems(String filter, int tag) {
        return getItems(filter, tag, true);
    }

    private List<ClipItem> getItems(String filter, int tag, boolean starredOnly) {
        // instr is a plain substring test, so % or _ in the filter match literally, where LIKE
        // would treat them as wildcards.
        String selection = "instr(text, ?) > 0" + (starredOnly ? " AND starred > 0" : "");
        if (tag == -1)
            return query(selection, filter);
        // Example: filter "ab", tag 5, starred only gives "instr(text, ?) > 0 AND starred > 0 AND
        // tag = ?" with the arguments "ab" and "5".
        return query(selection + " AND tag = ?", filter, String.valueOf(tag));
    }

    /**
     * The text becomes the newest clip; a clip with the same text is replaced. A null date is now.
     */
    public void addClip(Date date, String text, int starred, int tagColor) {
        ContentValues values = new ContentValues();
        values.put("text", text);
        // Stored as milliseconds since the epoch, which query turns back into a Date.
        values.put("date", (date == null ? new Date() : date).getTime());
        // Any positive value is stored as 1 and anything else as 0, which keeps the 1 - starred
        // flip within 0 and 1.
        values.put("starred", starred > 0 ? 1 : 0);
        values.put("tag", tagColor);
        // The unique text makes the insert replace the old row, and the new row id makes it newest.
        getWritableDatabase().insertWithOnConflict("clips", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        AppWidget.updateAllWidgets(context);
    }

    /**
     * newText takes the place of oldText's clip as the newest clip; an empty newText stores nothing.
     */
    public void saveClip(String oldText, String newText, int starred, int tagColor) {
        if (newText == null || newText.isEmpty())
            return;
        // Example: saving "a" in place of "b" while "a" is already stored deletes "b", and the
        // insert then replaces the stored "a", leaving a single newest "a" row.
        getWritableDatabase().delete("clips", "text = ?", new String[]{oldText});
        addClip(null, newText, starred, tagColor);
    }

    /**
     * Stores as saveClip does, then puts newText on the clipboard.
     */
    public void copyClip(String oldText, String newText, int starred, int tagColor) {
        saveClip(oldText, newText, starred, tagColor);
        // Uses the same emptiness test as saveClip, so nothing is copied when nothing was stored.
        if (newText != null && !newText.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The text serves as the clip's label as well as its content.
            clipboard.setPrimaryClip(ClipData.newPlainText(newText, newText));
        }
    }

    /**
     * Flips the star of the clip with that text.
     */
    public void saveClip(String text) {
        // 1 - starred turns 0 into 1 and 1 into 0. A text that is not stored changes no row, but
        // the widgets are still updated.
        getWritableDatabase().execSQL("UPDATE clips SET starred = 1 - starred WHERE text = ?", new Object[]{text});
        AppWidget.updateAllWidgets(context);
    }
}
