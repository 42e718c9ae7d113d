/*
 * ClientViewManager casts getView's result to a ViewGroup before adding views to it.
 */
package com.mx.braretro;

import android.view.View;

/**
 * The view group that client views are shown in.
 */
public interface ClientViewContainer {
	View getView();
}
