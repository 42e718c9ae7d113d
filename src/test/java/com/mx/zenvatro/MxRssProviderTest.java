/*
 * Exercises MxRssProvider through a ContentResolver as another app would. Inserts return row URIs,
 * and both row and table URIs work for query, update and delete. getType gives directory or item
 * types, and an unknown path or an insert on a row URI throws IllegalArgumentException.
 */
package com.mx.zenvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mx.zenvatro.MxRssProvider.DB.RssChannelColumns;
import com.mx.zenvatro.MxRssProvider.DB.RssChannelItemColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxRssProviderTest {
    /**
     * Takes alternating keys and values and stores every value as a string, so channel_id 1 goes
     * in as "1"; an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    static ContentValues values(Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return cv;
    }

    static int count(ContentResolver cr, Uri uri) {
        // A null projection and selection return every column of every row; try-with-resources
        // closes the cursor.
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void otherAppsReadAndWriteChannelsAndItems() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri channel = cr.insert(RssChannelColumns.CONTENT_URI, values("title", "A", "url", "http://a.example/"));
        cr.insert(RssChannelColumns.CONTENT_URI, values("title", "B", "url", "http://b.example/"));
        Uri item = cr.insert(RssChannelItemColumns.CONTENT_URI, values("channel_id", 1, "title", "i1", "pub_Date", 5));
        cr.insert(RssChannelItemColumns.CONTENT_URI, values("channel_id", 1, "title", "i2", "pub_Date", 6));
        // Row ids start at 1 in a fresh database, and each table counts on its own.
        assertEquals(Uri.parse("content://com.mx.talrolor.rss.mxrssprovider/channel/1"), channel);
        assertEquals(Uri.parse("content://com.mx.talrolor.rss.mxrssprovider/channel_item/1"), item);

        try (Cursor c = cr.query(channel, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("A", c.getString(c.getColumnIndex("title")));
            // Columns the insert left out get defaults: add_widget 0 and source 1 here, and read 0
            // for items.
            assertEquals(0, c.getInt(c.getColumnIndex("add_widget")));
            assertEquals(1, c.getInt(c.getColumnIndex("source")));
        }
        try (Cursor c = cr.query(item, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(c.getColumnIndex("read")));
        }

        // An update on a row URI changes that one row; adding a selection it does not meet changes
        // none, so the selection is combined with the row id.
        assertEquals(1, cr.update(item, values("read", 1), null, null));
        assertEquals(0, cr.update(item, values("read", 1), "title = ?", new String[] { "other" }));
        // A table URI with no selection updates both channels.
        assertEquals(2, cr.update(RssChannelColumns.CONTENT_URI, values("add_widget", 1), null, null));
        assertEquals(1, cr.delete(Uri.withAppendedPath(RssChannelColumns.CONTENT_URI, "2"), null, null));
        assertEquals(1, count(cr, RssChannelColumns.CONTENT_URI));
        // Deleting through the table URI removes both items and reports 2.
        assertEquals(2, cr.delete(RssChannelItemColumns.CONTENT_URI, null, null));
        assertEquals(0, count(cr, RssChannelItemColumns.CONTENT_URI));

        assertEquals("vnd.android.cursor.dir/mxrsschannel", cr.getType(RssChannelColumns.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/mxrsschannel", cr.getType(channel));
        assertEquals("vnd.android.cursor.dir/mxrsschannelitem", cr.getType(RssChannelItemColumns.CONTENT_URI));
        assertEquals("vnd.android.cursor.item/mxrsschannelitem", cr.getType(item));

        // A path the provider does not match, which every operation below rejects.
        Uri unknown = Uri.parse("content://com.mx.talrolor.rss.mxrssprovider/feeds");
        assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
        // Inserting on a row URI is rejected even though that row exists.
        assertThrows(IllegalArgumentException.class, () -> cr.insert(channel, values("title", "C")));
        assertThrows(IllegalArgumentException.class, () -> cr.update(unknown, values("title", "C"), null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(unknown, null, null));
    }
}
