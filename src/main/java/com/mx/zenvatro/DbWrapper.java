/*
 * Static helpers that read and write RSS channels and their items through a ContentResolver.
 * Channels carry a title, url, source and an add_widget flag; items belong to a channel through
 * channel_id and carry a pub_Date and a read flag. Methods that return a Cursor leave closing it
 * to the caller, while the count and max helpers close their own cursor and return a default (0 or
 * -1) when the query throws. Deleting a channel also deletes its items, and truncateChannelItem
 * keeps each channel to MAX_RSS_CHANNEL_ITEM items by removing the oldest.
 */
package com.mx.zenvatro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.mx.zenvatro.MxRssProvider.DB.RssChannelColumns;
import com.mx.zenvatro.MxRssProvider.DB.RssChannelItemColumns;
import com.mx.utils.Utils;

/**
 * 数据库(DB)的包装类，负责封装DB的访问操作
 */
public class DbWrapper {
    public static final String AUTHORITY = "com.mx.talrolor.rss.mxrssprovider";
    
    /**
     * Cap on stored items per channel, applied only by truncateChannelItem.
     */
    private static final int MAX_RSS_CHANNEL_ITEM = 50;
    /**
     * Column order matters to callers that read the returned cursors by index: _id is 0, title 1,
     * url 2, add_widget 3, source 4.
     */
    public static final String[] RSS_CHANNEL_PROJECTION = {
        "_id",
        "title",
        "url", 
        "add_widget",
        "source"
    };
    
    /**
     * Item cursors follow this order: _id 0, channel_id 1, title 2, url 3, pub_Date 4, description
     * 5, read 6.
     */
    public static final String[] RSS_CHANNEL_ITEM_PROJECTION = {
        "_id",
        "channel_id", 
        "title", 
        "url",
        "pub_Date", 
        "description",
        "read"
    };
    
    /**
     * 获得所有的Channel列表(EN: the list of channel, not the items of channel)
     * @param cr
     * @return
     */
    public static  Cursor getAllChannel(ContentResolver cr){
        // Ascending _id gives channels in the order they were inserted.
        return cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, null, null, "_id ASC");
    }
    
    /**
     * 获得Channel的个数(EN:the channel number)
     * @param cr
     * @return
     */
    public static int getChannelCount(ContentResolver cr) {
         int count = 0;
         Cursor c = null;
         try{
             c = cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, null, null, "_id ASC");
             // An empty result leaves count at 0; a failed query is also reported as 0 rather than
             // thrown.
             if (c.moveToFirst()) {
                  count=c.getCount();
             }
         }catch (Exception e) {
            e.printStackTrace();
        } finally {
             if(c != null){
                 c.close();
             }
         }     
         return count;
    }
    
    /**
     * 根据ID获得RSS Channel
     * @param cr
     * @param id
     * @return
     */
    public static  Cursor getChannelById (ContentResolver cr, int id){
        return cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, "_id = '" + id +"'", null, "_id ASC");
    }
    
    /**
     * 查询是否已经存在指定URL的RSS Channel
     * @param cr
     * @param url 
     * @return
     */
    public static  boolean isExistChannel (ContentResolver cr, String  url){
        // The url goes through Utils.sqliteEscape before being placed inside the quoted where
        // clause.
        Cursor cursor = cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, "url = '" + Utils.sqliteEscape(url) + "'", null, "_id ASC");
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }
    
    /**
     * 根据ID删除指定的RSS Channel
     * @param cr
     * @param id
     */
    public static void delChannelById(ContentResolver cr, long id){
        try {
            int result = cr.delete(RssChannelColumns.CONTENT_URI, "_id = '" + id +"'", null);
            // Items are removed only when a channel row was actually deleted, so an unknown id
            // leaves the item table untouched.
            if(result > 0){
                delChannelItemByChannelId(cr, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  
    }
    
    /**
     * 根据Channel的ID删除指定的RSS Channel Item
     * @param cr
     * @param id
     */
    public static void delChannelItemByChannelId(ContentResolver cr, long id){
        try {    
            cr.delete(RssChannelItemColumns.CONTENT_URI, "channel_id = '" + id +"'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }   
    }
    
    /**
     * 插入Channel的信息
     * @param cr
     * @param title
     * @param url
     * @param source
     */
    public static void insertRssChannel(ContentResolver cr, String title, String url, int source){
        try{
            ContentValues cv = new ContentValues();
            // Title and url are trimmed before they are stored. A null title or url
            // throws NullPointerException, and only IllegalStateException is caught here.
            cv.put("title", title.trim());
            cv.put("url", url.trim());
            cv.put("add_widget", 0);
            cv.put("source", source);
            cr.insert(RssChannelColumns.CONTENT_URI, cv);
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
    
    public static void updateRSSChannelTitle(ContentResolver cr, int id, String title){
        try{
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cr.update(RssChannelColumns.CONTENT_URI, cv, "_id = '" + id +"'", null);
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
        
    /**
     * 根据channelID获得Channel的Item
     * @param cr
     * @param channel_id
     * @return
     */
    public static  Cursor getChannelItemByChannelId (ContentResolver cr, int channel_id){
        // Newest items first.
        return cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, "channel_id = '" + channel_id +"'", null, "pub_Date DESC");
    }
    
    /**
     * 根据Channel的ID获取指定Channel下的RSS Item最大发布日期
     * @param cr
     * @param channel_id
     * @return
     */
    public static Long getMaxPubDateByChannelId (ContentResolver cr, int channel_id){
        Long pubDate = -1L;
        Cursor c = null;
        try {
            // The max aggregate is aliased to pub_Date so getColumnIndex can find it; the query
            // yields one row holding the latest publish time for the channel.
            String[] projection = new String[] {"max(pub_date) as pub_Date"};
            c = cr.query(RssChannelItemColumns.CONTENT_URI, projection, "channel_id = '" + channel_id +"'", null, null);

            if (c.moveToFirst()) {
                pubDate=c.getLong(c.getColumnIndex("pub_Date"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
        }      
        // Stays -1 if the query throws.
        return pubDate;       
    }
    
    /**
     * 在Channel表中出查出PRIMARY_KEY的最大值
     * @param cr
     * @return
     */
    public static int getMaxIdFromChannel(ContentResolver cr) {
        // -1 is returned if the query throws.
        int id = -1;
        Cursor c = null;
        try {
            String[] projection = new String[] {"max(_id) as _id"};
            c = cr.query(RssChannelColumns.CONTENT_URI, projection, null, null, null);

            if (c.moveToFirst()) {
                id=c.getInt(c.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
        }
        return id;        
    }    
    
    /**
     * 根据channelID获得Channel的Item个数
     * @param cr
     * @param channel_id
     * @return
     */
    public static  int getChannelItemCountByChannelId (ContentResolver cr, int channel_id){
        int count=0;
        Cursor c = null;
        try {
            // Counts every stored item of the channel, read or unread.
            c = cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, "channel_id = '" + channel_id +"'", null, "_id ASC");
            count=c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
        }            
        return count;
    }
    
    /**
     * judge has subscribe
     */
    public static boolean channelIsSubscribed(ContentResolver cr, String url){
        boolean hasSubscrib=false;
        
        // Unlike isExistChannel, the url is passed as a selection argument rather than spliced
        // into the clause, and the url is compared without trimming.
        Cursor c = cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION,  "url=?", new String[]{url}, null);
        
        if(c!=null && c.getCount()!=0){
            hasSubscrib=true;
        }
        if(c != null){
            c.close();
        }
        Log.i("tag","has subscribed = "+hasSubscrib);
        return hasSubscrib;
    }
    
    /**
     * 根据channelID,比较出未读的Channel Item
     * @param cr
     * @param channel_id
     * @return
     */
    public static  int getChannelItemUnreadByChannelId (ContentResolver cr, int channel_id){
        int count=0;
        Cursor c = null;
        try {
            // read=0 marks an unread item; markAllReadByChannelId sets it to 1.
            String where = "channel_id = '" + channel_id +"' AND read=0";
            c = cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, where, null, "_id ASC");
            count=c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null){
                c.close();
            }
        }           
        return count;
    }
    
    public static  Cursor getChannelItemId (ContentResolver cr, int id){
        return cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, "_id = '" + id +"'", null, "_id ASC");
    }
    
    public static void insertToChannelItem(ContentResolver cr,int channel_id,String title, String url,Long pubDate, String description, int read){
        try{
            ContentValues cv = new ContentValues();
            cv.put("channel_id", channel_id);      
            cv.put("title", title);
            cv.put("url", url);
            cv.put("pub_Date", pubDate);
            cv.put("description", description);
            cv.put("read", read);
            cr.insert(RssChannelItemColumns.CONTENT_URI, cv);
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }
    
    public static void markAllReadByChannelId(ContentResolver cr,long id){
        try{
            ContentValues cv = new ContentValues();
            cv.put("read", 1);
            cr.update(RssChannelItemColumns.CONTENT_URI, cv, "channel_id = '" + id +"'", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the add_widget flag that isAddToWidget and getChannelAddWidgetById read;
     * cancelWidgetShow clears it again.
     */
    public static void addToRssWidget(ContentResolver cr,long id){
        try{
            ContentValues cv = new ContentValues();
            cv.put("add_widget", 1);
            cr.update(RssChannelColumns.CONTENT_URI, cv, "_id = '" + id +"'", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void cancelWidgetShow(ContentResolver cr,long id){
        try{
            ContentValues cv = new ContentValues();
            cv.put("add_widget", 0);
            cr.update(RssChannelColumns.CONTENT_URI, cv, "_id = '" + id +"'", null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static boolean isAddToWidget(ContentResolver cr,long id){
        boolean flage = false;
        Cursor c = null;
        try{
            // True only when the channel exists and its add_widget is 1; a query failure yields
            // false.
            String where = "_id = '" + id +"' AND add_widget=1";
            c = cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, where, null, "_id ASC");
            if(c.getCount()> 0){
                flage = true;
            } else {
                flage = false;
            }
        } catch(Exception e){
            e.printStackTrace();
        }finally {
            c.close();
        }
        return flage;
    }
    
    /**
     * Takes no id: it returns every channel whose add_widget is 1, in insertion order.
     */
    public static Cursor getChannelAddWidgetById(ContentResolver cr){
        return cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, "add_widget=1", null, "_id ASC");
    }

    public static final void truncateChannelItem(ContentResolver cr, int channel_id) {
        Cursor c = null;
        try {
            String where = "channel_id = '" + channel_id + "'";
            // Ascending pub_Date puts the oldest items first, so the rows deleted below are always
            // the oldest.
            c = cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, where, null,
                    "pub_Date ASC");
            // For example, 53 items gives truncateCount 3: rows 1 to 3 are deleted one by one by
            // _id, and the newest 50 remain. Exceptions are not caught here; the finally block
            // still closes the cursor.
            if (c.moveToFirst() && c.getCount() > MAX_RSS_CHANNEL_ITEM) {
                int truncateCount = c.getCount() - MAX_RSS_CHANNEL_ITEM;
                for (int i = 0; i < truncateCount; i++) {
                     // get id for delete
                    int id = c.getInt(c.getColumnIndex("_id"));
                    cr.delete(RssChannelItemColumns.CONTENT_URI,
                            "_id = '" + id + "'", null);

                    // Stops early if the cursor runs out of rows before truncateCount deletions.
                    if (!c.moveToNext()) {
                        break;
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static int queryRssChannelCount(ContentResolver cr, int source) {
        int count = 0;
        Cursor c = null;
        try {
            // source is a number and is compared unquoted; the count covers channels of that
            // source only.
            c = cr.query(RssChannelColumns.CONTENT_URI, RSS_CHANNEL_PROJECTION, "source = " + source, null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    public static Cursor getRssNews(ContentResolver cr) {
        // 3600 * 24 * 1000 = 86,400,000 ms, so this returns items of every channel whose pub_Date
        // is within the last 24 hours, newest first, assuming pub_Date is stored in epoch
        // milliseconds.
        long time = System.currentTimeMillis() - 3600 * 24 * 1000;
        String where = "pub_Date >= " + time;
         return cr.query(RssChannelItemColumns.CONTENT_URI, RSS_CHANNEL_ITEM_PROJECTION, where, null, 
                 "pub_Date DESC");
    }
}
