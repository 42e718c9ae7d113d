/*
 * Gives the frame itself as the container, so ClientViewManager replaces the frame's whole content
 * on each switch.
 */
package com.mx.braretro;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows client views directly in the given frame (MxActivity passes main_content).
 */
public class DefaultClientViewContainer implements ClientViewContainer {
	private FrameLayout mFrame;

	public DefaultClientViewContainer(FrameLayout frame) {
		mFrame = frame;
	}

	@Override
	public View getView() {
		return mFrame;
	}
}
