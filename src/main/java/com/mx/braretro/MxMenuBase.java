/*
 * Base for popup menus that keeps the item list and hosts the menu view in a focusable PopupWindow
 * anchored to a parent container. The menu hides on back, on the menu key, or on a touch outside.
 * Subclasses supply createMenuItemImpl for add to fill in, initlize to build the menu contents,
 * and getItemView for each adapter row. showMenu calls initlize only while the adapter is empty
 * and shows the window only if the adapter then holds rows. Item clicks go to mItemClickListener,
 * which can be swapped with setItemClickListener between showings.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MxMenuBase implements MxMenu {

    /**
     * Items added through add. They are kept apart from mAdapter, whose count alone decides
     * whether the menu shows.
     */
    protected ArrayList<MxMenuItem> mMenuItems = new ArrayList<MxMenuItem>();

    /**
     * Rows come from getItemView by position; convertView is ignored, so each row is exactly the
     * view the subclass returns.
     */
    public class MenuAdapter extends ArrayAdapter<MxMenuItem> {
        public MenuAdapter() {
            super(mContext, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return MxMenuBase.this.getItemView(position);
        }
    }

    public MenuAdapter mAdapter = null;

    protected MxMenuItem.MxMenuItemClickListener mItemClickListener;
    protected Context mContext;

    MenuConatiner mMenuContaier;

    private PopupWindow mMenuPopWin;

    private ViewGroup mParent;

    public MxMenuBase(ViewGroup mainContainer,
            MxMenuItem.MxMenuItemClickListener l, int width, int height) {
        mParent = mainContainer;

        mMenuContaier = new MenuConatiner(mainContainer.getContext());

        // The last argument makes the window focusable, so key events reach
        // MenuConatiner.dispatchKeyEvent.
        mMenuPopWin = new PopupWindow(mMenuContaier, width, height, true);

        mItemClickListener = l;

        mContext = mainContainer.getContext();
        mAdapter = new MenuAdapter();
    }

    public MxMenuBase(ViewGroup mainContainer,
            MxMenuItem.MxMenuItemClickListener l) {
        this(mainContainer, l, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showMenu(int gravity, int x, int y) {
        // make composite menu when show menu.
        if (mAdapter.getCount() == 0) {
            initlize();
        }

        if (mAdapter.getCount() > 0) {
            // A call made while the menu is already showing does nothing.
            if (!isShowing()) {
                mAdapter.notifyDataSetChanged();
                mMenuPopWin.showAtLocation(mParent, gravity, x, y);
            }
        }
    }

    public void setItemClickListener(MxMenuItem.MxMenuItemClickListener l) {
        mItemClickListener = l;
    }

    public void setMenuAnimation(int animationStyle) {
        mMenuPopWin.setAnimationStyle(animationStyle);
    }

    /**
     * Replaces whatever the container held, so only one menu view is hosted at a time.
     */
    public void setMenuView(View view) {
        mMenuContaier.removeAllViews();
        mMenuContaier.addView(view);
    }

    public void hide() {
        if (mMenuPopWin.isShowing())
            mMenuPopWin.dismiss();
    }

    class MenuConatiner extends FrameLayout {

        public MenuConatiner(Context context) {
            super(context);
        }

        /**
         * Back hides the menu on both key down and key up, while the menu key hides it only on key
         * down; either key is consumed.
         */
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                MxMenuBase.this.hide();
                return true;
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                MxMenuBase.this.hide();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A down event outside the container's bounds closes the menu, for example one with x
            // equal to getWidth(). An event flagged as outside the window also closes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                MxMenuBase.this.hide();
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                MxMenuBase.this.hide();
                return true;
            }

            return super.onTouchEvent(event);
        }
    }

    public MxMenuItem add(CharSequence title, int commandId) {
        return add(title, null, commandId);
    }

    public MxMenuItem add(CharSequence title, Drawable icon, int commandId) {
        return add(0, title, icon, commandId);
    }

    public MxMenuItem add(int groupId, CharSequence title, int commandId) {
        return add(groupId, title, null, commandId);
    }

    /**
     * Every add overload ends here; the shorter ones default groupId to 0 and icon to null.
     */
    public MxMenuItem add(int groupId, CharSequence title, Drawable icon, int commandId) {
        MxMenuItem item = createMenuItemImpl();
        item.setGroupId(groupId);
        item.setTitle(title);
        item.setCommandId(commandId);
        item.setIcon(icon);
        add(item);
        return item;
    }

    public void add(MxMenuItem item) {
        mMenuItems.add(item);
    }

    public int getItemCount() {
        return mMenuItems.size();
    }

    public abstract void initlize();

    public abstract View getItemView(int position);

    public abstract MxMenuItem createMenuItemImpl();

    public MxMenuItem getItemAt(int position) {
        return mMenuItems.get(position);
    }

    public boolean isShowing() {
        return mMenuPopWin.isShowing();
    }

    @Override
    public void changeItemById(int id, MxMenuItem item) {
        // id must match an existing item, because the lookup result is used without a null check.
        getItemById(id).setItem(item);
    }

    @Override
    public MxMenuItem getItemById(int id) {
        // Returns the first item whose command id matches, or null when none does.
        MxMenuItem item = null;
        Iterator<MxMenuItem> iterator = mMenuItems.iterator();
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getCommandId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Both lists are emptied, so the next showMenu calls initlize again.
     */
    public void clear() {
        mAdapter.clear();
        mMenuItems.clear();
    }

	@Override
	public boolean setGroupVisible(int groupId, boolean visible) {
		for (MxMenuItem item: mMenuItems) {
			if (item.getGroupId() == groupId) {
				item.setVisible(visible);
			}
		}
		
		return true;
	}
}
