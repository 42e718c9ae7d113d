/*
 * setupSkinResource must run first; every lookup passes the id through getSkinResourceId and then
 * reads it from the stored Resources.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Where skinned drawables and colours come from. The app's own resources are its one skin.
 */
public class SkinResource {
	private static SkinResource sInstance = null;
	private Resources mResources;

	public static SkinResource getInstance() {
		if (sInstance == null) {
			sInstance = new SkinResource();
		}
		return sInstance;
	}

	public void setupSkinResource(Context context) {
		mResources = context.getResources();
	}

	public Resources getSkinResources() {
		return mResources;
	}

	public int getSkinResourceId(int id) {
		// Each id maps to itself, since the app's resources are the only skin.
		return id;
	}

	public Drawable getDrawable(int id) {
		return mResources.getDrawable(getSkinResourceId(id));
	}

	public int getColor(int id) {
		return mResources.getColor(getSkinResourceId(id));
	}
}
