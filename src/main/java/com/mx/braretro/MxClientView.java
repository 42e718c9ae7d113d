/*
 * Base for client views: a FrameLayout that counts live instances, keeps its activity, and turns
 * window attach and detach into onActive and onDeActive hooks. Navigation and activity checks
 * delegate to the activity's view manager and its active group. When attached as the outermost
 * client view it posts MSG_CLIENT_VIEW_ACTIVITY, so the activity runs afterActive later on its
 * handler.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mx.utils.Log;

public abstract class MxClientView extends FrameLayout implements ClientView{
	public static final String TAG = "clientView";
	/**
	 * Incremented by each constructor and decremented in finalize under the class lock, so it
	 * counts instances not yet finalized.
	 */
	public static int sInstance = 0;
	
	MxActivity mActivity = null;
	
	public MxClientView(Context context, MxActivity activity){
		super(context);
		synchronized (MxClientView.class) { ++sInstance; }
		mActivity = activity;
	}

	public MxClientView(MxActivity activity) {
		super(activity);
		synchronized (MxClientView.class) { ++sInstance; }
		mActivity = activity;
	}
	
	
	public void cleanData(){
		
	}
	
	@Override
	public void destory(){
	}
	
	public View getView(){
		return this;
	}
	
	public boolean handleCommand(int commandid, View view){
		return false;
	}
	
	public SkinResource getSkinResource(){
		return getActivity().getSkinResource();
	}
	
	public void afterActive(){
		
	}
	
	public MxActivity getActivity(){
		return mActivity;
	}
	
	public void showToastMessage(String message){
		mActivity.showToastMessage(message);
	}
	
	/**
	 * These navigation methods act on the manager's active group, not on a group tied to this
	 * view.
	 */
	public boolean canForward(){
		return mActivity.getViewManager().getActiveGroup().canForward();
	}
	
	public boolean canGoBack(){
		return mActivity.getViewManager().getActiveGroup().canGoBack();
	}
	
	public void goBack(){
		mActivity.getViewManager().getActiveGroup().goBack();
	}
	
	public void goForward(){
		mActivity.getViewManager().getActiveGroup().goForward();
	}
	
	public boolean isActive(){
		return mActivity.getViewManager().isActiveClientView(this);
	}
	
	public void onScreenSizeChange(){
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d(TAG, "now client view was desotry instance id:" +sInstance );
		synchronized (MxClientView.class) { --sInstance; }
	}
	
	@Override
	protected final void onAttachedToWindow() {
		// nested inside another client view: only the outermost one gets activated
		ViewParent viewParent = getParent();
		// Stops at the first ancestor that is a ClientView; only a view with no such ancestor runs
		// onActive and posts the activation message.
		while(viewParent != null){
			if(viewParent != null && viewParent instanceof  ClientView){
				super.onAttachedToWindow();
				return;
			}else
				viewParent = viewParent.getParent();
		}
		
		
		onActive();
		super.onAttachedToWindow();
		// Posted after super so the notice arrives once this view is attached; the activity then
		// calls afterActive on its active view.
		mActivity.getNotifyHandler().obtainMessage(MxActivity.MSG_CLIENT_VIEW_ACTIVITY).sendToTarget();
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Unlike attach, detach runs onDeActive for nested client views too.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onDeActive();
	}
	
	public void onActive(){
		
	}
	
	public void onDeActive(){
		
	}

	
	/**
	 * Replaces every existing child with the given view.
	 */
	public void setContentView(View view){
		this.removeAllViews();
		addView(view);
	}
	
}
