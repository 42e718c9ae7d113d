/*
 * A menu item that is its own view: a linear layout that inflates an item layout and shows its
 * title and icon in two child views found by id. It stores the command id, group, visible flag and
 * the resource ids of title and icon, where -1 means not set. Because it listens for the skin
 * broadcast, items built from resource ids reload their icon and title color from SkinResource
 * when the skin changes.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.talrolor.mxrss.R;

public class MxMenuItemImpl extends LinearLayout implements MxMenuItem, BroadcastDispatcher.BroadcastListener{

	
	private int mCommandId;
	private int mGroup;
	private int mIconId = -1;
	private int mTitleId = -1;
	private boolean mVisible = true;
	private int mTitleViewId = -1;
	private int mIconViewId = -1;
	
	
	/**
	 * titleViewId and iconViewId must name views inside the inflated layout, since every title and
	 * icon access looks them up with findViewById and casts the result.
	 */
	public MxMenuItemImpl (Context c, int itemViewId, int titleViewId, int iconViewId) {
		super(c);
		
        BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast", this);
		
		LayoutInflater factory = LayoutInflater.from(c);
		factory.inflate(itemViewId, this);
        mTitleViewId = titleViewId;
        mIconViewId = iconViewId;
	}
	
	/**
	 * Sets the title, skin icon and skin text color from resource ids, and records both ids so
	 * later skin changes can redraw them.
	 */
	public MxMenuItemImpl initlize(int titleId, int iconId, int cmdId) {
		
		BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast", this);
		
        ((TextView)findViewById(mTitleViewId)).setText(titleId);
		((ImageView)findViewById(mIconViewId)).setImageDrawable(SkinResource.getInstance().getDrawable(iconId));
		((TextView)findViewById(mTitleViewId)).setTextColor(SkinResource.getInstance().getColor(R.color.m_menu_text));
		mTitleId = titleId;
		mIconId = iconId;
		mCommandId = cmdId;
		
		return this;
	}
	
	/**
	 * Sets only the title and command; the icon and its id are left untouched.
	 */
	public MxMenuItemImpl initlize(int titleId, int cmdId) {
		((TextView)findViewById(mTitleViewId)).setText(titleId);
		mTitleId = titleId;
		mCommandId = cmdId;
		
		return this;
	}


	/**
	 * Takes a ready title and drawable, so mTitleId and mIconId keep their earlier values. A later
	 * skin broadcast redraws from whatever icon id was stored before, if any, and a null icon
	 * leaves the current image.
	 */
	public MxMenuItemImpl initlize(Context c, CharSequence title, Drawable icon, int cmdId) {
		((TextView)findViewById(mTitleViewId)).setText(title);
		if (icon != null) {
            ((ImageView)findViewById(mIconViewId)).setImageDrawable(icon);
        }
		mCommandId = cmdId;
		
		return this;
	}



	public int getCommandId() {
		return mCommandId;
	}


	public void setCommandId(int commandId) {
		mCommandId = commandId;
	}


	public void setIcon(Drawable icon) {
		((ImageView)findViewById(mIconViewId)).setImageDrawable(icon);
	}


	/**
	 * Only records the id; the image on screen is reloaded from it on the next skin broadcast.
	 */
	public void setIcon(int iconId) {
		mIconId = iconId;
	}


	public void setTitle(CharSequence title) {
		((TextView)findViewById(mTitleViewId)).setText(title);	
		((TextView)findViewById(mTitleViewId)).setTextColor(SkinResource.getInstance().getColor(R.color.m_menu_text));
	}


	@Override
	public int getIconId() {

		return mIconId;
	}


	@Override
	public int getTitleId() {
		return mTitleId;
	}



    @Override
    public CharSequence getTitle() {
        TextView t = (TextView)findViewById(mTitleViewId);
        return t.getText();
    }



    @Override
    public Drawable getIcon() {
        ImageView i = (ImageView)findViewById(mIconViewId);
        return i.getDrawable();
    }


    @Override
    public void setItem(MxMenuItem item) {
        // Copies the other item's ids and redraws from resources only for ids that are set; the
        // group and visible flag stay as they were.
        this.mCommandId = item.getCommandId();
        this.mIconId = item.getIconId();
        this.mTitleId = item.getTitleId();
        if (-1 != mIconId && -1 != mIconViewId) {
            ((ImageView)findViewById(mIconViewId)).setImageDrawable(SkinResource.getInstance().getDrawable(mIconId));
        }
        if (-1 != mTitleId && -1 != mTitleViewId) {
            ((TextView)findViewById(mTitleViewId)).setText(getContext().getResources().getText(mTitleId));
            ((TextView)findViewById(mTitleViewId)).setTextColor(SkinResource.getInstance().getColor(R.color.m_menu_text));
        }
    }


	@Override
	public int getGroupId() {
		return mGroup;
	}


	@Override
	public void setGroupId(int group) {
		mGroup = group;
	}


	@Override
	public void setVisible(boolean visible) {
		// Only stored; the view's own visibility is not changed here.
		mVisible = visible;
	}


	@Override
	public boolean isVisible() {
		return mVisible;
	}

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if(intent.getAction().equals("skin_broadcast")){
            // The icon is reloaded only when both its ids are set, while the title color is always
            // refreshed.
            if (mIconId != -1 && mIconViewId != -1) {
                ((ImageView)findViewById(mIconViewId)).setImageDrawable(SkinResource.getInstance().getDrawable(mIconId));
            }
            ((TextView)findViewById(mTitleViewId)).setTextColor(SkinResource.getInstance().getColor(R.color.m_menu_text));
            
        }
        
    }

}
