/*
 * A list view that paints a tiled background from the current skin and repaints it whenever a skin
 * broadcast arrives. Long presses open the context menu. The menu callbacks it receives as an
 * MxContextMenuListener are passed on to a delegate set by the owner, and without a delegate it
 * builds no menu.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.talrolor.mxrss.R;

public class MxListView extends ListView implements
    MxContextMenu.MxContextMenuListener, BroadcastDispatcher.BroadcastListener {

    /**
     * Receives the context menu callbacks; while it is null, onCreateMxContextMenu reports false
     * and item clicks are dropped.
     */
    private MxContextMenu.MxContextMenuListener mDelegateListener;

    public void setMxContextMenuListener(MxContextMenu.MxContextMenuListener listener) {
        mDelegateListener = listener;

    }

    public MxListView(Context context) {
        super(context);
        init();
    }

    public MxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by every constructor. A transparent cache color hint and zero divider height let the
     * tiled background show between rows, and the skin is applied once before subscribing so later
     * skin changes are picked up.
     */
    private void init() {
        this.setCacheColorHint(0);
        this.setDividerHeight(0);
        this.setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                showContextMenu();
                return true;
            }
        });

        setSkin();
        BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast", this);
    }

    public boolean onCreateMxContextMenu(MxContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        if (mDelegateListener != null)
            return mDelegateListener.onCreateMxContextMenu(menu, v, menuInfo);
        return false;
    }

    public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        if (mDelegateListener != null)
            mDelegateListener.onMxMenuItemClick(item, menuInfo);
    }

    /**
     * Decodes the resource as a bitmap and repeats it along both axes, so a small tile fills the
     * whole list.
     */
    public void setBackground(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bd.setDither(true);
        setBackgroundDrawable(bd);
    }

    protected void setSkin() {
        setBackground(SkinResource.getInstance().getSkinResources(), SkinResource
                .getInstance().getSkinResourceId(R.drawable.list_bg));

        // The adapter is told its data changed so rows redraw with the new skin; adapters that are
        // not BaseAdapter subclasses are left alone.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    
    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if(intent.getAction().equals("skin_broadcast")){
            setSkin();
        }
        
    }
}
