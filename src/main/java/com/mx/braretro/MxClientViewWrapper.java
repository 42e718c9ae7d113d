/*
 * Turns any existing View into a client view by adding it as the only child, sized wrap-content in
 * both directions unless layout params are passed.
 */
package com.mx.braretro;

import android.view.View;
import android.view.ViewGroup;

public class MxClientViewWrapper extends MxClientView {

	public MxClientViewWrapper(MxActivity activity, View view) {
		super(activity);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, lp);

	}

	public MxClientViewWrapper(MxActivity activity, View view,
			ViewGroup.LayoutParams lp) {
		super(activity);
		addView(view, lp);
	}
}
