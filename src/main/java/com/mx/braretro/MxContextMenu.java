/*
 * Builds a context menu from a list layout fed by the base class's adapter, whose rows are the
 * menu item objects themselves. initlize refills the adapter with only the visible items. Tapping
 * a row hides and clears the menu and then passes the item to onContextMenuItemClick, which
 * subclasses override to act on it.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.talrolor.mxrss.R;

	public class MxContextMenu extends MxMenuBase{
		boolean centerLayout = false;
		private Context mContext;
		public static interface MxContextMenuListener extends MxMenuItem.MxMenuItemClickListener{
			public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
		
		}
	
		public MxContextMenu(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener listener, int width, int height) {
			super(mainContainer, listener, width, height);
			mContext = mainContainer.getContext();
			View menuView = View.inflate(mContext, R.layout.context_menu_view, null);
			ListView gridView = (ListView) menuView.findViewById(R.id.context_menu_grid_view);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is looked up before hide and clear so that clearing the menu cannot
					// change which item is reported.
					MxMenuItem item = getItemAt(position);
					hide();
					clear();
					onContextMenuItemClick(item);			
				}
			});
			
			setMenuView(menuView);
			gridView.setAdapter(mAdapter);
		
		}
		
		 public MxContextMenu(ViewGroup mainContainer, MxMenuItem.MxMenuItemClickListener listener){
			 this(mainContainer, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	
		@Override
		public void show() {

		}

		

		@Override
		public View getItemView(int position) {
			MxMenuItemImpl itemView = (MxMenuItemImpl) mAdapter.getItem(position);
			// Each row is the item object itself, given full width and a fixed height taken from
			// resources.
			itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) mContext.getResources().getDimension(R.dimen.context_menu_item_height)));
			return itemView;
		}

		

	

		@Override
		public MxMenuItem createMenuItemImpl() {
			return new MxMenuItemImpl(mContext,
					R.layout.context_menu_item,
					R.id.context_menu_item_title,
					R.id.context_menu_item_icon);
		}

		

		

		protected void onContextMenuItemClick(MxMenuItem item) {
		}

		

		
		 @Override
		 public void initlize(){
			 // Change notifications are suspended while the adapter is rebuilt, so the list
			 // refreshes once at the end; hidden items are skipped.
			 mAdapter.setNotifyOnChange(false);
			 mAdapter.clear();
		    for(MxMenuItem item : mMenuItems){
		    	if(item.isVisible()){
		    		mAdapter.add(item);
		    	}
		    }
		    mAdapter.notifyDataSetChanged();
		}
	}
