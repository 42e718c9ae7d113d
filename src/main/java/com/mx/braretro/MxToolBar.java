/*
 * A horizontal toolbar of image buttons, each wired to report its command id to a CommandHandler
 * when clicked. Buttons are appended with addImageButton, changed in place with setImageButton or
 * bindButtonEvent, and shown, hidden or greyed out with changeImageButtonState. Every structural
 * change raises mItemChange; finishUpdate clears it, so a caller can poll itemHasChange to decide
 * whether to rebuild. Construction calls setSkin and registers for "skin_broadcast", and each such
 * broadcast calls setSkin again.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MxToolBar extends LinearLayout implements BroadcastDispatcher.BroadcastListener{
    /**
     * Button state codes accepted by changeImageButtonState; any other value leaves the button
     * untouched.
     */
    public static final int STATE_INVISBLE = 0;
    public static final int STATE_VISBLE = 1;
    public static final int STATE_DISABLE = 2;
    public static final int STATE_ENABLED = 3;
     public static final int STATE_GONE = 4;
    
    /**
     * Starts true, so a freshly built toolbar reports a change until finishUpdate is called.
     */
    private boolean mItemChange = true;

    public MxToolBar(Context context) {
        super(context);
        init();
    }

    public MxToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so skin setup and the broadcast registration happen once per
     * instance.
     */
    protected void init() {
        setSkin();
        BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast",
                this);
    }

    public void addImageButton(final int commandId, int btnImageRes, int btnBgRes, final CommandHandler cmdHandler) {
        // Each button gets weight 1 and wrap-content width, so the row's spare width is split
        // evenly between buttons.
        addImageButton(commandId, btnImageRes, btnBgRes, cmdHandler, 1, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Accepts either a bare ImageView child or a container child, whose first child is taken as
     * the button, so it can wire layouts inflated from XML as well as buttons added here.
     */
    public void bindButtonEvent(int pos, final int commandId, final CommandHandler cmdHandler){
        View item = this.getChildAt(pos);
        if (item == null) {
            // An index with no child is always an error here, unlike setImageButton, which throws
            // only when the property flag is set.
            throw new IllegalStateException("invalid button index:" + pos);
        } else {
            ImageView btn = null;
            if (item instanceof ImageView) {
                btn = (ImageView) item;
            } else if (item instanceof ViewGroup) {
                btn = (ImageView)((ViewGroup) item).getChildAt(0);
            }
            
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdHandler.handleCommand(commandId, null);
            }
        });

        }
    }
    
    /**
     * Height always fills the toolbar; width and weight come from the caller. The click handler
     * passes null as the second argument to handleCommand.
     */
    public void addImageButton(final int commandId, int btnImageRes, int btnBgRes, final CommandHandler cmdHandler, float weight,
            int width) {
        ImageButton btn = new ImageButton(getContext());
        btn.setImageDrawable(SkinResource.getInstance().getDrawable(btnImageRes));
        btn.setBackgroundDrawable(SkinResource.getInstance().getDrawable(btnBgRes));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cmdHandler.handleCommand(commandId, null);
            }
        });
        addView(btn, new LayoutParams(width, LayoutParams.FILL_PARENT, weight));
        mItemChange = true;
    }

    public void setImageButton(int pos, final int commandId, int btnImageRes, int btnBgRes,
            final CommandHandler cmdHandler) {
        // The child at pos must be an ImageButton, such as one added by addImageButton; any other
        // view type fails the cast.
        ImageButton btn = (ImageButton) this.getChildAt(pos);
        if (btn == null) {          
            // When the flag is off, a bad index is silently ignored and mItemChange is left as it
            // was.
            if(MxBrowserProperties.getInstance().throwExptionFlag){
                throw new IllegalStateException("invalid button index:" + pos);
            }            
        } else {
            Drawable image = SkinResource.getInstance().getDrawable(btnImageRes);
            btn.setImageDrawable(image);
            Drawable bgImg = SkinResource.getInstance().getDrawable(btnBgRes);
            btn.setBackgroundDrawable(bgImg);
            
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cmdHandler.handleCommand(commandId, null);
                }
            });
            mItemChange = true;
        }
    } 
    
    /**
     * Indexes with no child are ignored.
     */
    public void changeImageButtonState(int pos, int state) {
        ImageButton btn = (ImageButton) this.getChildAt(pos);
        if (btn != null) {
            setButtonState(btn, state);
        }
    }   
    
    protected void setButtonState(ImageButton btn, int state) {
        if (state == STATE_INVISBLE) {
            btn.setVisibility(View.INVISIBLE);
        } else if (state == STATE_VISBLE) {
            btn.setVisibility(View.VISIBLE);
        } else if (state == STATE_DISABLE) {
            // Disabling does not change visibility: the image is drawn at alpha 100 of 255 and the
            // button stops taking clicks and focus.
            btn.setAlpha(100);
            btn.setEnabled(false);
            btn.setFocusable(false);
        } else if (state == STATE_ENABLED) {
            // Enabling also forces the button visible and restores full alpha, so it undoes both
            // STATE_DISABLE and STATE_INVISBLE.
            btn.setVisibility(View.VISIBLE);
            btn.setAlpha(255);
            btn.setFocusable(true);
            btn.setEnabled(true);
        } else if(state == STATE_GONE){
            btn.setVisibility(View.GONE);
        }
    }         
       
    /**
     * Empty here, so the skin broadcast has no visible effect on this class.
     */
    protected void setSkin() {
        //ignore
    }
    
    public boolean itemHasChange() {
        return mItemChange;
    }

    final public void startUpdate() {
        mItemChange = true;
    }

    final public void finishUpdate() {
        mItemChange = false;
    }    
    
    /**
     * Removes every button and marks the bar changed, so the next itemHasChange call returns true.
     */
    final public void reset() {
        removeAllViews();
        mItemChange = true;
    }    

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        setSkin();
    }

}
