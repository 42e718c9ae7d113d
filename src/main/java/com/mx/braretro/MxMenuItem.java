/*
 * One menu entry with its command id, title, icon, group and visibility; the click listener
 * receives the item together with the context menu info.
 */
package com.mx.braretro;

import android.graphics.drawable.Drawable;
import android.view.ContextMenu;

public interface MxMenuItem {
	interface MxMenuItemClickListener {
		void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo);
	}

	int getCommandId();

	void setCommandId(int commandId);

	void setIcon(Drawable icon);

	void setTitle(CharSequence title);

	int getIconId();

	int getTitleId();

	CharSequence getTitle();

	Drawable getIcon();

	void setItem(MxMenuItem item);

	int getGroupId();

	void setGroupId(int group);

	void setVisible(boolean visible);

	boolean isVisible();
}
