package com.mx.braretro;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

/**
 * Base activity for screens built around a list held in {@link #mList}.
 */
public class MxListActivity extends MxActivity {
 
	/**
	 * mRequestFocus dereferences mList without a null check, so mList has to be assigned before
	 * that runnable runs.
	 */
	private Handler mHandler = new Handler();
	private boolean mFinishedStart = false;
	
	private Runnable mRequestFocus = new Runnable() {
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };
	
	/**
	 * Subclasses assign the list shown by this screen; nothing in this class creates it.
	 */
	protected ListView	mList;
	
	//Subclass should override this.
	protected void onCreateMxActivity(Bundle savedInstanceState) {
	}
	
	
	protected void setupUI() {
	}
	
	
	//Subclass should override this.
	protected void initMainMenu(MxMenu menu) {
		
	}
	
	/**
     * Handles a menu command.
     *
     * @param commandid of the item selected.
     * @param view the view which the menu is showing over.
     * @return Return true to consume this event. Return false means the event was not handled.
     */
    public boolean handleCommand(int commandid, View view) {
        // Returns false so that a subclass which does not override this leaves every command
        // unhandled.
        return false;
    }
	
	
	//Subclass should override this.
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

}
