/*
 * A FrameLayout that lets an optional MxTouchHook intercept touches before normal dispatch,
 * observe them afterwards, and hear about layout changes.
 */
package com.mx.braretro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MxFrameLayout extends FrameLayout {
	public static class MxTouchHook{
		
		/***
		 * 执行分发事件之前调用
		 * @param event
		 * @return true已经处理不再进行默认分发
		 */
		public boolean beforeDispatchTouchEvent(MotionEvent event){
			return false;
		}
		
		/**
		 * 执行默认分发之后调用
		 * @param event
		 */
		public  void afterDispatchTouchEvent(MotionEvent event){
			
		}
		
		/***
		 * 尺寸改变时回调
		 */
		public void onSizeChanged(){
			
		}
	}
	
	protected MxTouchHook mTouchHook = null;

	public MxFrameLayout(Context context) {
		super(context);
		
	}

	public MxFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MxFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setTouchHook(MxTouchHook hook){
		mTouchHook = hook;
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the hook consumes the event, default dispatch and afterDispatchTouchEvent are both
		// skipped and true is returned.
		boolean handled = true;
		if(mTouchHook == null || !mTouchHook.beforeDispatchTouchEvent(event)){
			handled = super.dispatchTouchEvent(event);
			if(mTouchHook != null){
				mTouchHook.afterDispatchTouchEvent(event);
			}
		}
		
		return handled;
	}
	
	/**
	 * Dispatches to children without consulting the hook.
	 */
	public boolean doDispatchTouchEvent(MotionEvent ev){
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		if(mTouchHook != null){
			// changed is true when this view's size or position changed, so the hook also fires on
			// moves.
			if(changed){
				mTouchHook.onSizeChanged();
			}
		}
	}
}
