/*
 * ClientViewManager shows getView's result and calls destory when it drops the view from its
 * history or is itself destroyed.
 */
package com.mx.braretro;

import android.view.View;

/**
 * A screen's content that MxActivity shows in its main panel through ClientViewManager.
 */
public interface ClientView {
	View getView();

	boolean handleCommand(int commandid, View view);

	void afterActive();

	void onScreenSizeChange();

	boolean canGoBack();

	void goBack();

	void destory();
}
