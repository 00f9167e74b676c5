/*
 * Gives the app one SQLiteOpenHelper over a database file copied from a bundled asset, and reads
 * and writes topic and link rows in it. getInstance first makes sure the file exists by calling
 * putDatabase, which streams the asset through copyFile, and then builds or reuses the shared
 * helper. Topic queries turn cursor rows into Topic objects, passing the stored favorited integer
 * to the constructor that treats 1 as true. The link methods rewrite url and redirect values in
 * place.
 */
package grammar.spanish.truatvl.com.spanishgrammar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import grammar.spanish.truatvl.com.spanishgrammar.model.Topic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide helper over the database file named data. getInstance copies the bundled database
 * into place before the first open.
 */
public class SqliteHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "data";
    private static SqliteHelper sInstance = null;

    @Override
    public void onCreate(SQLiteDatabase db) {
        firstInit(db);
    }

    /**
     * Each table is created only if absent, so running this over an existing file leaves its rows
     * untouched.
     */
    private void firstInit(SQLiteDatabase db) {
        StringBuilder topicSql = new StringBuilder();
        topicSql.append("CREATE TABLE IF NOT EXISTS ");
        topicSql.append("topic(_id text primary key,label text,content text)");
        db.execSQL(topicSql.toString());

        StringBuilder audioSql = new StringBuilder();
        audioSql.append("CREATE TABLE IF NOT EXISTS ");
        audioSql.append("audio(_id integer primary key autoincrement,url text)");
        db.execSQL(audioSql.toString());

        StringBuilder linkSql = new StringBuilder();
        linkSql.append("CREATE TABLE IF NOT EXISTS ");
        linkSql.append("link(_id integer primary key autoincrement,url text, redirect text, page text)");
        db.execSQL(linkSql.toString());

        StringBuilder imgSql = new StringBuilder();
        imgSql.append("CREATE TABLE IF NOT EXISTS ");
        imgSql.append("img(_id integer primary key autoincrement,src text,page text)");
        db.execSQL(imgSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Synchronized so that concurrent first calls see one sInstance and do not copy the asset at
     * the same time.
     */
    public synchronized static SqliteHelper getInstance(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir + "/databases/");
        // This is checked on every call, not only the first.
        if (!new File(dir, DATABASE_NAME).exists()) {
            putDatabase(context);
        }
        if (sInstance == null) {
            sInstance = new SqliteHelper(context, DATABASE_NAME);
        }
        return sInstance;
    }

    public SqliteHelper(Context context, String databaseName) {
        // Holding the application context lets the long-lived singleton avoid keeping an activity
        // alive.
        super(context.getApplicationContext(), databaseName, null, DATABASE_VERSION);
    }

    /**
     * Sets redirect on every link row whose url contains key anywhere, e.g. key "abc" matches
     * "/x/abc/y"; any % or _ inside key also acts as a LIKE wildcard. The logged count shows how
     * many rows changed.
     */
    public void updateLink(String key, String replaceLink) {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("redirect", replaceLink);
        int rows = db.update("link", cv, "url LIKE ?", new String[]{"%" + key + "%"});
        LogUtils.d("__update", rows + "");
    }

    public void formatLink() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("link", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                ContentValues cv = new ContentValues();
                // Index 1 is the url column, following the link table's column order of _id, url,
                // redirect, page.
                if (cursor.getString(1).startsWith("http://www.spanishdict.com")) {
                    cv.put("url", cursor.getString(1).replace("http://www.spanishdict.com", ""));
                    // The update matches on the old url text, so every row sharing that exact url
                    // is rewritten by one call.
                    int rows = db.update("link", cv, "url = ?", new String[]{cursor.getString(1)});
                    LogUtils.d("__update", rows + "");
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Stores 1 or 0, the same encoding the Topic constructor reads back; an unknown id updates no
     * rows.
     */
    public void setFavorite(String topicId, boolean isFavorited) {
        SQLiteDatabase db = getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("favorited", isFavorited ? 1 : 0);
        db.update("topic", cv, "_id = ?", new String[]{topicId});
    }

    public List<Topic> getTopics() {
        SQLiteDatabase db = getReadableDatabase();

        List<Topic> topics = new ArrayList<>();
        // The column order here fixes the indexes below: 0 is _id, 1 is label and 2 is favorited.
        // An empty table yields an empty list.
        Cursor cursor = db.query("topic", new String[]{"_id", "label", "favorited"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                topics.add(new Topic(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return topics;
    }

    /**
     * Expects topicId to exist; unlike findTopic, there is no branch for a missing row.
     */
    public Topic getTopic(String topicId) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("topic", new String[]{"_id", "label", "content", "favorited"}, "_id = ?", new String[]{topicId}, null, null, null, "1");
        cursor.moveToFirst();
        Topic topic = new Topic(cursor.getString(0), cursor.getString(1), cursor.getInt(3));
        topic.setContent(cursor.getString(2));
        cursor.close();
        return topic;
    }

    /**
     * Matches topicId against either _id or other_id and takes at most one row; returns null when
     * nothing matches.
     */
    public Topic findTopic(String topicId) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("topic", new String[]{"_id", "label", "content", "favorited"}, "_id = ? OR other_id = ?", new String[]{topicId, topicId}, null, null, null, "1");
        Topic topic = null;
        if (cursor.moveToFirst()) {
            topic = new Topic(cursor.getString(0), cursor.getString(1), cursor.getInt(3));
            topic.setContent(cursor.getString(2));
        }
        cursor.close();
        return topic;
    }

    // Copies the prebuilt database, bundled as the "index.html" asset, into the app's databases folder.
    public static void putDatabase(Context context) {
        InputStream in = null;
        OutputStream out = null;
        File outPut = null;
        try {
            in = context.getAssets().open("index.html");
            File dir = new File(context.getApplicationInfo().dataDir + "/databases");
            // The databases folder may not exist yet on a fresh install, so it is created before
            // the output file.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outPut = new File(dir, DATABASE_NAME);
            // Removing any old file makes the copy start from an empty file instead of writing
            // over existing bytes.
            if (outPut.exists()) outPut.delete();
            out = new FileOutputStream(outPut);
            copyFile(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally so they are released even when the copy throws.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logs the path and resulting byte length, which shows whether the copy wrote anything.
        LogUtils.d("__putdata", outPut.getPath() + "." + outPut.length());
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read each
     * time; the caller owns and closes both streams.
     */
    static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
