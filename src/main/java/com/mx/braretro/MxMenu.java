/*
 * Show, hide and per-id item access for a menu, plus visibility by group.
 */
package com.mx.braretro;

public interface MxMenu {
	void show();

	void hide();

	boolean isShowing();

	MxMenuItem getItemById(int id);

	void changeItemById(int id, MxMenuItem item);

	boolean setGroupVisible(int groupId, boolean visible);
}
