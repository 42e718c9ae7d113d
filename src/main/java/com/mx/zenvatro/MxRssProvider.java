package com.mx.zenvatro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.mx.utils.Log;

/**
 * Content Provider for RSS.
 */
public class MxRssProvider extends ContentProvider {
    // tag for debugging
    private static final String LOG_TAG = "MxRssProvider";

    // contract for this provider is defined in an inner class below.
    public static final class DB {
        // contract between external apps and database provider
        public static final String AUTHORITY = "com.mx.talrolor.rss.mxrssprovider";

        /**
         * RSSChannel table contract
         */
        public static final class RssChannelColumns implements BaseColumns {
            // content paths
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAMES[0]);

            // name for data we must be able to retrieve
            public static final String TITLE = "title";
            public static final String URL = "url";
            public static final String ADD_WIDGET = "add_widget";
            public static final String SOURCE = "source";

            // content mime-type definition
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mxrsschannel";
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/mxrsschannel";

            /**
             * This class holds only constants and is not instantiated.
             */
            private RssChannelColumns() {}
        }

        /**
         * RSSChannelItem table contract
         */
        public static final class RssChannelItemColumns implements BaseColumns {
            // content path
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAMES[1]);

            // content mime-type definition
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/mxrsschannelitem";
            public static final String CONTENT_TYPE = "vnd.android.cursor.dir/mxrsschannelitem";

            // name for data we must be able to retrieve
            public static final String CHANNEL_ID = "channel_id";
            public static final String TITLE = "title";
            public static final String URL = "url";
            /**
             * The stored column name is mixed case. SQLite matches column names without regard to
             * case.
             */
            public static final String PUB_DATE = "pub_Date";
            public static final String DESCRIPTION = "description";
            public static final String READ = "read";

            /**
             * This class holds only constants and is not instantiated.
             */
            private RssChannelItemColumns() {}
        }

        /**
         * DB creation statements
         */
        private static final String SQL_CREATE_RSS_CHANNEL = "CREATE TABLE " + TABLE_NAMES[0] + " (" + RssChannelColumns._ID + " INTEGER PRIMARY KEY,"
                + RssChannelColumns.TITLE + " TEXT," + RssChannelColumns.URL + " TEXT," 
                + RssChannelColumns.ADD_WIDGET + " INTEGER DEFAULT 0,"
                + RssChannelColumns.SOURCE + " INTEGER DEFAULT 1"
                + ");";
        /**
         * channel_id holds a channel row's _id but is not a foreign key. Deleting a channel leaves
         * its items in place.
         */
        private static final String SQL_CREATE_RSS_CHANNEL_ITEM = "CREATE TABLE " + TABLE_NAMES[1] + " (" + RssChannelItemColumns._ID + " INTEGER PRIMARY KEY,"
                + RssChannelItemColumns.CHANNEL_ID + " INTEGER," + RssChannelItemColumns.TITLE + " TEXT," + RssChannelItemColumns.URL + " TEXT,"
                + RssChannelItemColumns.PUB_DATE + " LONG," + RssChannelItemColumns.DESCRIPTION + " TEXT," + RssChannelItemColumns.READ + " INTEGER DEFAULT 0"
                + ");";
    };

    // database related constants
    public static final String sDatabaseName = "mxrss.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Directory codes are used directly as TABLE_NAMES indexes in insert and query, so they must
     * stay 0 and 1.
     */
    private static final int URI_MATCH_RSS_CHANNEL = 0;
    private static final int URI_MATCH_RSS_CHANNEL_ITEM = 1;
    /**
     * Single-row codes are the directory code plus 10, which lets delete and update share one
     * table lookup.
     */
    private static final int URI_MATCH_RSS_CHANNEL_ID = 10;
    private static final int URI_MATCH_RSS_CHANNEL_ITEM_ID = 11;

    // TABLE_NAMES[] index must match URI_MATCH_* value modulo 10
    private static final String[] TABLE_NAMES = new String[] { "channel", "channel_item" };

    // helper for URI matching
    private static final UriMatcher sUriMatcher;

    // helper for Database interaction
    private DatabaseHelper mDbHelper;

    /**
     * The database helper that manages creation
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context mContext;

        DatabaseHelper(Context context) {
            super(context, sDatabaseName, null, DATABASE_VERSION);
            mContext = context;
        }

        DatabaseHelper(Context context, String dbname) {
            super(context, dbname, null, DATABASE_VERSION);
            mContext = context;
        }

        /**
         * just creates the tables using the definitions in the DB class
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.w(LOG_TAG, "onCreate begin");
            // onCreate runs only when the database file does not exist yet. Edits to the CREATE
            // statements reach existing installs only through a DATABASE_VERSION change and
            // onUpgrade.
            db.execSQL(DB.SQL_CREATE_RSS_CHANNEL);
            db.execSQL(DB.SQL_CREATE_RSS_CHANNEL_ITEM);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * @return true if the provider was successfully loaded; false otherwise
     */
    @Override
    public boolean onCreate() {
        // Building the helper does not open the file. The database is created or opened on the
        // first getWritableDatabase or getReadableDatabase call.
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Return MIME types
     */
    @Override
    public String getType(Uri uri) {
        // Returns dir types for table URIs and item types for row URIs, each matching the contract
        // constants.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RSS_CHANNEL:
                return DB.RssChannelColumns.CONTENT_TYPE;
            case URI_MATCH_RSS_CHANNEL_ID:
                return DB.RssChannelColumns.CONTENT_ITEM_TYPE;
            case URI_MATCH_RSS_CHANNEL_ITEM:
                return DB.RssChannelItemColumns.CONTENT_TYPE;
            case URI_MATCH_RSS_CHANNEL_ITEM_ID:
                return DB.RssChannelItemColumns.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Inserts an item into the database
     * 
     * @param uri
     *            to insert into
     * @param initialValues
     *            a set of column_name/value pairs to add to the database. This must not be null.
     * @return the Uri of the inserted row, or the given uri if the insert failed
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The first call here may run DatabaseHelper.onCreate and build both tables.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Uri newUri = uri;
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RSS_CHANNEL:
                // URL is the null-column hack. Empty values still insert a row, with url set to
                // NULL.
                long _id = db.insert(TABLE_NAMES[URI_MATCH_RSS_CHANNEL], DB.RssChannelColumns.URL, initialValues);
                // insert returns -1 on failure, so the caller then gets back the directory URI it
                // passed in, not a row URI.
                if (_id > 0)
                    newUri = ContentUris.withAppendedId(DB.RssChannelColumns.CONTENT_URI, _id);
                break;
            case URI_MATCH_RSS_CHANNEL_ITEM:
                long _id1 = db.insert(TABLE_NAMES[URI_MATCH_RSS_CHANNEL_ITEM], DB.RssChannelItemColumns.URL, initialValues);
                if (_id1 > 0)
                    newUri = ContentUris.withAppendedId(DB.RssChannelItemColumns.CONTENT_URI, _id1);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return newUri;
    }

    /**
     * Deletes rows from the database
     * 
     * @param uri
     *            specifies which table to delete from
     * @param where
     *            the WHERE clause of the delete statement
     * @param whereArgs
     *            replaces question marks ("?") in the WHERE clause.
     * @return the number of rows deleted
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);

        switch (match) {
            case URI_MATCH_RSS_CHANNEL_ID: {
                // Segment 0 is the table name and segment 1 is the row id. The "/#" pattern
                // matches only digits, so this is a number.
                String segment = uri.getPathSegments().get(1);
                StringBuilder whereClause = new StringBuilder();

                // append the where statement if it exists
                if (where != null && where.length() > 0) {
                    // The caller's clause is wrapped in parentheses so an OR inside it cannot
                    // widen the match past the row id. For example, "a OR b" gives "( a OR b ) AND
                    // _id = 5".
                    whereClause.append("( ").append(where).append(" ) AND ");
                }
                whereClause.append("_id").append(" = ").append(segment);
                where = whereClause.toString();
                break;
            }
            case URI_MATCH_RSS_CHANNEL_ITEM_ID: {
                String segment = uri.getPathSegments().get(1);
                StringBuilder whereClause = new StringBuilder();

                // append the where statement if it exists
                if (where != null && where.length() > 0) {
                    whereClause.append("( ").append(where).append(" ) AND ");
                }
                whereClause.append("_id").append(" = ").append(segment);
                where = whereClause.toString();
                break;
            }
            case URI_MATCH_RSS_CHANNEL:
            case URI_MATCH_RSS_CHANNEL_ITEM:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Unknown URIs have already thrown, so match is one of 0, 1, 10 or 11. For example, a row
        // URI under channel_item gives 11 % 10 = 1, which selects "channel_item". For a directory
        // URI a null where removes every row in that table.
        count = db.delete(TABLE_NAMES[match % 10], where, whereArgs);
        return count;
    }

    /**
     * Update the database. If the Uri specifies a specific row, the where clause is combined with the row id
     * 
     * @param uri
     *            The database table to be updated
     * @param values
     *            A set of column_name/value pairs to update in the database.
     * @param where
     *            An optional WHERE clause to apply when updating.
     * @param whereArgs
     *            string arguments to replace "?" placeholders
     * @return the number of rows affected.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);

        switch (match) {
            case URI_MATCH_RSS_CHANNEL_ID: {
                String segment = uri.getPathSegments().get(1);
                StringBuilder whereClause = new StringBuilder();

                // append the where statement if it exists
                if (where != null && where.length() > 0) {
                    whereClause.append("( ").append(where).append(" ) AND ");
                }
                whereClause.append("_id").append(" = ").append(segment);
                where = whereClause.toString();
                break;
            }
            case URI_MATCH_RSS_CHANNEL_ITEM_ID: {
                String segment = uri.getPathSegments().get(1);
                StringBuilder whereClause = new StringBuilder();

                // append the where statement if it exists
                if (where != null && where.length() > 0) {
                    whereClause.append("( ").append(where).append(" ) AND ");
                }
                whereClause.append("_id").append(" = ").append(segment);
                where = whereClause.toString();
                break;
            }
            case URI_MATCH_RSS_CHANNEL:
            case URI_MATCH_RSS_CHANNEL_ITEM:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // This uses the same modulo lookup as delete. With a directory URI and a null where, every
        // row in the table is updated.
        count = db.update(TABLE_NAMES[match % 10], values, where, whereArgs);
        return count;
    }

    /**
     * @param uri
     *            The URI to query. This will be the full URI sent by the client;
     * @param projection
     *            The list of columns to put into the cursor. If null all columns are included.
     * @param selection
     *            A selection criteria to apply when filtering rows. If null then all rows are included.
     * @param selectionArgs
     *            You may include ?s in selection, which will be replaced by the values from selectionArgs, in order
     *            that they appear in the selection. The values will be bound as Strings.
     * @param sortOrder
     *            How the rows in the cursor should be sorted. Ignored for single-row uris.
     * @return a Cursor or null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String orderBy = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RSS_CHANNEL:
                // name the target table
                qb.setTables(TABLE_NAMES[URI_MATCH_RSS_CHANNEL]);
                orderBy = sortOrder;
                break;
            case URI_MATCH_RSS_CHANNEL_ITEM:
                qb.setTables(TABLE_NAMES[URI_MATCH_RSS_CHANNEL_ITEM]);
                orderBy = sortOrder;
                break;
            case URI_MATCH_RSS_CHANNEL_ID:
                qb.setTables(TABLE_NAMES[URI_MATCH_RSS_CHANNEL]);
                // The id is the digits-only path segment that the "#" matcher pattern accepted.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case URI_MATCH_RSS_CHANNEL_ITEM_ID:
                qb.setTables(TABLE_NAMES[URI_MATCH_RSS_CHANNEL_ITEM]);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // For single-row URIs orderBy stays null, so sortOrder is ignored. SQLiteQueryBuilder ANDs
        // selection with the _id condition set by appendWhere.
        return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
    }

    // build up a pattern matcher for dispatching based on Uri path
    static {
        // Static initializers run in textual order, so TABLE_NAMES is already filled when this
        // block runs.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(DB.AUTHORITY, TABLE_NAMES[URI_MATCH_RSS_CHANNEL], URI_MATCH_RSS_CHANNEL);
        sUriMatcher.addURI(DB.AUTHORITY, TABLE_NAMES[URI_MATCH_RSS_CHANNEL] + "/#", URI_MATCH_RSS_CHANNEL_ID);
        sUriMatcher.addURI(DB.AUTHORITY, TABLE_NAMES[URI_MATCH_RSS_CHANNEL_ITEM], URI_MATCH_RSS_CHANNEL_ITEM);
        sUriMatcher.addURI(DB.AUTHORITY, TABLE_NAMES[URI_MATCH_RSS_CHANNEL_ITEM] + "/#", URI_MATCH_RSS_CHANNEL_ITEM_ID);
    }
}
