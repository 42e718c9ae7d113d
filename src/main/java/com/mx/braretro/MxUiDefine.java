/*
 * One shared layout that fills the parent both ways, passed to addView for client views.
 */
package com.mx.braretro;

import android.view.ViewGroup;

public class MxUiDefine {
	public static final ViewGroup.LayoutParams COVER_PARENT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
}
