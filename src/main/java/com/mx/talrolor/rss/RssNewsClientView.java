/*
 * Shows the stored RSS news items as a list inside this LinearLayout and opens a tapped item in
 * the browser app. The constructor broadcasts a start event that RssReceiver counts, inflates the
 * layout, then loads a Cursor from DbWrapper and binds it through an anonymous CursorAdapter. A
 * tap needs the browser installed; without it the user gets the network or download dialog from
 * RssDialog. onActive requeries the existing Cursor, or builds it when absent, so that returning
 * to the view shows fresh items.
 */
package com.mx.talrolor.rss;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.utils.AppUtils;
import com.mx.zenvatro.DbWrapper;
import com.mx.zenvatro.MxRssProvider;
import com.mx.utils.DateUtil;

public class RssNewsClientView extends LinearLayout {
	private CursorAdapter mAdapter = null;
	private Cursor mCursor = null;
	private Context mContext;
	private ListView mListView;

	public RssNewsClientView(Context context) {
		super(context);
		mContext = context;
		// RssReceiver turns the rss_news extra into an analytics event; rss_news_start counts an
		// opening of this view.
		Intent news_Intent = new Intent("com.mx.talrolor.rss.RSS_NEWS_START");
		news_Intent.putExtra("rss_news", "rss_news_start");
		mContext.sendBroadcast(news_Intent);
		setupListView();
		loadChannelItem();
	}
	
	private void setupListView() {
		// Inflates into this view itself, so the returned layout is this LinearLayout.
		LinearLayout layout = (LinearLayout)View.inflate(mContext, R.layout.wg_rss_news_view, this);
		mListView = (ListView)layout.findViewById(R.id.wg_rss_list_view);
		// The hint view is shown whenever the adapter has no rows.
		mListView.setEmptyView(layout.findViewById(R.id.wg_rss_empty_hint));
		mListView.setCacheColorHint(0);
		mListView.setDividerHeight(0);
		
		ImageView img = (ImageView)layout.findViewById(R.id.wg_rss_home);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent news_Intent = new Intent("com.mx.talrolor.rss.RSS_NEWS_START");
				news_Intent.putExtra("rss_news", "rss_news_btn");
				mContext.sendBroadcast(news_Intent);
				
				Intent mxrssIntent = new Intent("com.mx.intent.action.mxrss");
				mxrssIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(mxrssIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadChannelItem() {
		mCursor = DbWrapper.getRssNews(mContext.getContentResolver());
		mAdapter = new CursorAdapter(mContext, mCursor) {
			public void bindView(View view, Context context, Cursor cursor) {
				TextView listTitle = (TextView) view.findViewById(R.id.wg_mgr_list_title);
				TextView listDescription = (TextView) view.findViewById(R.id.wg_mgr_list_description);
				// Under a zh locale every whitespace character is removed; under any other locale
				// each one becomes a space. Example: "a\nb" becomes "ab" under zh and "a b"
				// elsewhere.
				String title = cursor.getString(cursor.getColumnIndex("title"));
				if(title != null && !title.equals("")) {
					if(getLanguageCode().contains("zh")){
						title = title.replaceAll("\\s*", "").trim();
					}else{
						title = title.replaceAll("\\s", " ").trim();
					}
				} else {
					title = "";
				}
				
				String description = cursor.getString(cursor.getColumnIndex("description"));
				if(description != null && !description.equals("")) {
				    if(getLanguageCode().contains("zh")){
                        // Html.fromHtml strips tags and decodes entities before the same
                        // whitespace rule is applied.
                        description = Html.fromHtml(description).toString().replaceAll("\\s*", "").trim();
				    }else{
				        description = Html.fromHtml(description).toString().replaceAll("\\s", " ").trim();
				    }
				} else {
					description = "";
				}
				TextView date = (TextView) view.findViewById(R.id.wg_mgr_channel_item_date);
				long pub_date = cursor.getLong(cursor.getColumnIndex("pub_Date"));
				// A stored 0 means no date, so the label is blanked instead of formatting the
				// epoch.
				if(pub_date == 0){
					date.setText("");
				}else{
					date.setText(DateUtil.formatDate(mContext, pub_date));
				}
				listTitle.setText(title);
				listDescription.setText(description);
			}

			public View newView(Context context, Cursor cursor,	ViewGroup parent) {
				// With a null parent, layout params from the item layout's root are not applied.
				return LayoutInflater.from(mContext).inflate(R.layout.wg_rss_news_item, null);
			}
		};
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,final int position, final long id) {
				if (AppUtils.checkMxBrowserInstall(mContext)) {
					Intent news_Intent = new Intent("com.mx.talrolor.rss.RSS_NEWS_START");
					news_Intent.putExtra("rss_news", "rss_news_click");
					mContext.sendBroadcast(news_Intent);
					
					// Moves the same Cursor the adapter binds from, so the row at position
					// supplies the url.
					mCursor.moveToPosition(position);
					String url = mCursor.getString(mCursor.getColumnIndex("url"));
					Intent intent = new Intent();
					ComponentName componentName = new ComponentName("com.mx.browser",
							"com.mx.browser.MxBrowserActivity");
					intent.setComponent(componentName);
					intent.setAction("com.mx.browser.OPEN_URL");
					// Every URL except one containing the jokes address is opened with mode set to
					// wap.
					if(!url.contains("http://jokes.example/")){
					    intent.putExtra("mode", "wap");
					}
					intent.putExtra("url", url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					try {
						ContentValues cv = new ContentValues();
						cv.put("read", 1);
						// Marks the row read by its _id, which CursorAdapter passes in as the item
						// id; a failure is only printed.
						mContext.getContentResolver().update(MxRssProvider.DB.RssChannelItemColumns.CONTENT_URI, cv, "_id = '"+id+"'", null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					if (!AppUtils.isNetworkAvailable(mContext)) {
						RssDialog.checkNetworkDialog(mContext);
					} else {
						RssDialog.downloadBrowserDialog(mContext);
					}
				}
			}
		});
	}
    
	public void onActive() {
		if (mCursor != null && mAdapter != null) {
			// requery runs the Cursor's query again so newly stored items appear in the list.
			mCursor.requery();
			mAdapter.notifyDataSetChanged();
		} else {
			loadChannelItem();
		}
	}
	
	/**
	 * Language of the current configuration locale, such as zh or en; it selects the whitespace
	 * rule in bindView.
	 */
	private String getLanguageCode() {
		Resources res = mContext.getResources();
		Configuration conf = res.getConfiguration();
		return conf.locale.getLanguage();
	}
}
