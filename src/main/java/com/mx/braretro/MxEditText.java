/*
 * Provides a single-line text field with a clear button to its right in a horizontal layout. The
 * inner EditText has no background of its own, so the outer layout's background shows, and touch
 * and focus on the editor are mirrored onto that background as drawable states.
 */
package com.mx.braretro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mx.talrolor.mxrss.R;

public  class MxEditText  extends LinearLayout {
	private ImageView mClearBtn;
	private EditText mEditor;
	
	public MxEditText(Context context) {
		super(context);
		init();
	}
	
	public MxEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MxEditText setText(CharSequence text){
		if(mEditor != null)
			mEditor.setText(text);
		return this;
	}
	
	public CharSequence getText(){
		return mEditor != null ? mEditor.getText() : null;
	}
	
	public EditText getEditText(){
		return mEditor;
	}
	
	private void init(){
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		// Built in code by both constructors, so mEditor is set once construction finishes.
		mEditor = new EditText(getContext());
		mEditor.setSingleLine();
		mEditor.setMaxLines(1);
		mEditor.setBackgroundDrawable(null);
		mEditor.setPadding(5, 0, 5, 0);
		mEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getBackground here is the outer layout's; returning false lets the editor still
				// handle the touch normally.
				Drawable bg = getBackground();
				if(bg != null){
					if(event.getAction() == MotionEvent.ACTION_DOWN)
						bg.setState(PRESSED_FOCUSED_SELECTED_STATE_SET);
					if(event.getAction() == MotionEvent.ACTION_UP)
						bg.setState(FOCUSED_STATE_SET);
				}
				
				return false;
			}
		});
		
		
		mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Drawable bg = getBackground();
				if(bg != null){
					if(hasFocus)
						bg.setState(FOCUSED_STATE_SET);
					else
						bg.setState(getDrawableState());
				}
			}
		});
		
		
		// Weight 1 makes the editor take the width the clear button leaves.
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(mEditor, lp);
		
		mClearBtn = new ImageView(getContext());
		mClearBtn.setImageResource(R.drawable.search_back_delete);
		mClearBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setText(null) leaves the field empty.
				mEditor.setText(null);
			}
		});
		LinearLayout.LayoutParams clp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mClearBtn, clp);
	}
	
	
}
