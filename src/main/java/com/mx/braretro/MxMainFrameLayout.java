/*
 * A frame layout that replaces the platform context menu of its children with a popup
 * MxContextMenu and can darken everything it draws for a night mode. dispatchTouchEvent records
 * where each touch went down, and showContextMenuForChild later opens the popup at that point. The
 * menu is built by the child itself when it implements MxContextMenuListener, otherwise by the
 * listener set on this layout. It falls back to the platform menu when neither fills it.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mx.talrolor.mxrss.R;
import com.mx.utils.Log;
import com.mx.utils.ReflectionUtils;

public class MxMainFrameLayout extends FrameLayout {
    public MxMainFrameLayout(Context context) {
        super(context);
    }

    public MxMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxMainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Menu info of the child whose menu was last built. The popup's click handler reads this field
     * at click time, so it is reset on each request and never carries info from an earlier child.
     */
    ContextMenu.ContextMenuInfo mCurMenuInfo = null;
    MxContextMenu.MxContextMenuListener mListener;
    MxContextMenu mContextMenu;

    @Override
    public boolean showContextMenuForChild(View originalView) {
        Log.v("showContext", "call mxMainFrame showContextMenuForChild; originalView=" + originalView);
        //clear the menuinfo for child is not support context menu.
        mCurMenuInfo = null;

        //create menu
        if (mContextMenu == null) {
        	// The popup is created lazily on the first request and then reused, being cleared
        	// before each rebuild.
        	int width = (int) getResources().getDimension(R.dimen.context_menu_width);
        	mContextMenu = new MxContextMenu(this, mListener, width, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                protected void onContextMenuItemClick(MxMenuItem item) {
                    mItemClickListener.onMxMenuItemClick(item, mCurMenuInfo);
                }
            };
        } else {
            mContextMenu.clear();
        }
        boolean ret = false;
        if (originalView instanceof EditText) {
            // Text fields always get the platform context menu, even though the popup was already
            // created or cleared above.
            return super.showContextMenuForChild(originalView);
        }
        else if (originalView instanceof MxContextMenu.MxContextMenuListener) {
            MxContextMenu.MxContextMenuListener l = (MxContextMenu.MxContextMenuListener) originalView;
            mContextMenu.setItemClickListener(l);
            try {
                // getContextMenuInfo is protected on View, so it is called by reflection; if that
                // fails the menu is built with null info.
                mCurMenuInfo = (ContextMenu.ContextMenuInfo) ReflectionUtils.executeMethod(View.class, originalView,
                                "getContextMenuInfo", new Class[] {}, new Object[] {});
            } catch (ReflectionUtils.ReflectionException e) {
                Log.w("MxMainFrameLayout", "getContextMenuInfo;" + e);
                mCurMenuInfo = null;
            }
            ret = l.onCreateMxContextMenu(mContextMenu, originalView,
                    mCurMenuInfo);
        }
        else if (mListener != null) {
            mContextMenu.setItemClickListener(mListener);
            ret = mListener.onCreateMxContextMenu(mContextMenu, originalView, null);
        }
        if (ret) {
            // ret is true only when a listener filled the menu; the popup is then anchored at the
            // last touch-down point using top-left gravity.
            mContextMenu.showMenu(Gravity.LEFT|Gravity.TOP, mX, mY);
        } else {
            ret = super.showContextMenuForChild(originalView);
        }
        return ret;
    }

    public void setMxContextMenuListener(MxContextMenu.MxContextMenuListener listener) {
        mListener = listener;
    }
    int mX = 0;
    int mY = 0;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mX = (int) ev.getX();
            mY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    private static int mAlpha = 0x0;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Paints black over the drawn children with mAlpha as its alpha. For example, 0x80 gives
		// 0x80000000, a half-opaque layer, while 0 leaves the view unchanged. mAlpha is static, so
		// every instance draws with the last value set.
		canvas.drawColor(mAlpha << 24);
	}
	
	public void setNightMode(int alpha) {
		mAlpha = alpha;
		invalidate();
	}
}
