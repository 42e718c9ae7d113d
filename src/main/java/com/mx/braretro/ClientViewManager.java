/*
 * A single history group holds the views. Activating a view appends it after the shown one; show
 * then swaps it into the container and tells the listener, whether the change came from
 * activating, going back or going forward.
 */
package com.mx.braretro;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows one client view at a time in the container and keeps the views shown before it, so that
 * the active group can step back and forward between them.
 */
public class ClientViewManager<T extends ClientView> {
	public interface ClientViewChangeListener {
		void onClientViewChange(ClientView newView);
	}

	/**
	 * The views activated in turn; index is the one shown. Activating a view drops (and destroys)
	 * those after the shown one, as a browser's history does.
	 */
	public class ClientViewGroup {
		private ArrayList<T> mViews = new ArrayList<T>();
		/**
		 * -1 while empty; otherwise the position of the shown view in mViews.
		 */
		private int mIndex = -1;

		public boolean canGoBack() {
			// True from the second view on; index 0 is the oldest view and has nothing before it.
			return mIndex > 0;
		}

		public boolean canForward() {
			return mIndex < mViews.size() - 1;
		}

		public void goBack() {
			if (canGoBack())
				show(mViews.get(--mIndex));
		}

		public void goForward() {
			if (canForward())
				show(mViews.get(++mIndex));
		}
	}

	private ClientViewContainer mContainer;
	private ClientViewChangeListener mListener;
	private ClientViewGroup mGroup = new ClientViewGroup();

	public ClientViewManager(ClientViewContainer container, ClientViewChangeListener listener) {
		mContainer = container;
		mListener = listener;
	}

	public void activeClientView(T view) {
		// Views after the shown one are destroyed from the end first; e.g. with A, B, C at index
		// 0, activating D destroys C then B, leaving A, D at index 1.
		while (mGroup.mViews.size() > mGroup.mIndex + 1) {
			mGroup.mViews.remove(mGroup.mViews.size() - 1).destory();
		}
		mGroup.mViews.add(view);
		mGroup.mIndex++;
		show(view);
	}

	private void show(T view) {
		ViewGroup container = (ViewGroup) mContainer.getView();
		// Only one client view is ever attached to the container at a time.
		container.removeAllViews();
		container.addView(view.getView(), MxUiDefine.COVER_PARENT_PARAMS);
		mListener.onClientViewChange(view);
	}

	public T getActiveClientView() {
		// Null before the first activation and after destory.
		return mGroup.mIndex < 0 ? null : mGroup.mViews.get(mGroup.mIndex);
	}

	public boolean isActiveClientView(ClientView view) {
		return view != null && view == getActiveClientView();
	}

	public ClientViewGroup getActiveGroup() {
		return mGroup;
	}

	/**
	 * Nothing saves client views, so there is nothing to restore: always false.
	 */
	public boolean restoreState(Bundle savedInstanceState) {
		return false;
	}

	public void destory() {
		for (T view : mGroup.mViews) {
			view.destory();
		}
		mGroup.mViews.clear();
		mGroup.mIndex = -1;
	}
}
