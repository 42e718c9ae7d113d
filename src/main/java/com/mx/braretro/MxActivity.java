/*
 * Hosts a base screen that inflates a main frame with top, main and bottom panels. It places a
 * client view container in the middle and routes menu, key, click and lifecycle events to
 * whichever client view the ClientViewManager reports as active. onCreate builds the frame first,
 * then the manager, then calls the subclass hooks onCreateMxActivity and setupUI in that order.
 * Commands go to the active view first and fall back to handleDefaultCommand. A Handler owned by
 * the activity delivers activation notices from client views and forwards other message codes to
 * overridable hooks, while two flags track full-screen state for orientation changes.
 */
package com.mx.braretro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mx.talrolor.mxrss.R;
import com.mx.lorrivex.ExceptionHandler;
import com.mx.utils.Log;

public abstract class MxActivity<T extends ClientView>  extends Activity 
				 implements  CommandHandler, MxMenuItem.MxMenuItemClickListener, 
				 MxContextMenu.MxContextMenuListener, ClientViewManager.ClientViewChangeListener{
	private static final String LOG_TAG = "MxActivity";
	/**
	 * Message code a client view posts after attaching as the outermost client view; the handler
	 * then runs the active view's afterActive and onClientViewActivised.
	 */
	public static final int MSG_CLIENT_VIEW_ACTIVITY = 1002;
	public  static final ViewGroup.LayoutParams PANEL_LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private ClientViewContainer mClientViewContainer;
	private MxMainFrameLayout mMainFrame;
	
	ClientViewManager<T> mViewManager = null;
	Bundle mBundle = null;
	/**
	 * True when full screen was last requested through fullScreen(true) rather than by a switch to
	 * landscape; while it is true a later portrait change leaves full screen alone.
	 */
	private boolean mManualFullscreen = true;
	protected boolean mFullScreenMode =  false;
	private MxMenu mMenu = null;
	/**
	 * Starts true, so a pause arriving before the first resume does not run onMxPause; onResume
	 * clears it and onPause sets it again.
	 */
	public boolean mActivityInPause = true;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity and its messages run there. Dispatch is by msg.what: the activation code
	 * first, then any code with the 0x800000 bit set (for example 0x800001) to
	 * handTaskExcuteEvent, and everything else to the handleMessage hook.
	 */
	private Handler mNotifyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_CLIENT_VIEW_ACTIVITY){
				// Reads the active view when the message is delivered, not the view that posted
				// it.
				T clientView = getViewManager().getActiveClientView();
				if(clientView != null){
					clientView.afterActive();
					onClientViewActivised(clientView);
				}
			}else if( (msg.what & 0x800000) ==  0x800000){
				handTaskExcuteEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
			}else{
				MxActivity.this.handleMessage(msg);
			}
		}
	};
	
	public Handler getNotifyHandler(){
		return mNotifyHandler;
	}
	
	public Bundle getBundle(){
		return mBundle;
	}
	
	 
	public void activeClientView(String className, Bundle extras){
		
	}
	
	public void activeClientView(T view){
		mViewManager.activeClientView(view);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBundle = savedInstanceState;
		// Must run before setupMainFrame, because Android rejects window feature requests once
		// content has been added with addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExceptionHandler.register(this);
		setupMainFrame();
		
		
		// Built after setupMainFrame since it needs the container created there; restoreState
		// receives the saved bundle, which is null on a first launch.
		mViewManager = new ClientViewManager<T>(mClientViewContainer, this);
		if(!mViewManager.restoreState(savedInstanceState)){
			
		}
		
		onCreateMxActivity(savedInstanceState);
		setupUI();
	}
	
	
	public MxMainFrameLayout getMainFrame(){
		return mMainFrame;
	}
	
	public void hideTopContent(){
		 findViewById(R.id.top_content).setVisibility(View.GONE);
	}
	
	public void resetTopPanel(){
		FrameLayout top = (FrameLayout) findViewById(R.id.top_content);
		top.removeAllViews();
	}
	
	public void resetBottomPanel(){
		FrameLayout bottom = (FrameLayout) findViewById(R.id.bottom_content);
		bottom.removeAllViews();
	}
	
	public void showTopContent(){
		findViewById(R.id.top_content).setVisibility(View.VISIBLE);
	}
	
	public void hideBottomContent(){
		findViewById(R.id.bottom_content).setVisibility(View.GONE);
	}
	
	public void showBottomContent(){
		findViewById(R.id.bottom_content).setVisibility(View.VISIBLE);
	}
	
	protected abstract void onCreateMxActivity(final Bundle savedInstanceState);
	protected abstract void initMainMenu(MxMenu menu);
	protected abstract void setupUI(); 
	
	
	public ClientViewContainer getClientViewContainer(){
		return mClientViewContainer;
	}
	
	
	/**
	 * Enters full screen and notifies the active view of the size change only when not already
	 * full screen; otherwise it just records the manual flag. Example: calling fullScreen(true)
	 * keeps full screen through a later portrait change.
	 */
	public void fullScreen(boolean manual){
		mManualFullscreen = manual;
		if(!mFullScreenMode){
			makeFullScreen(true);
			mFullScreenMode = true;
			if(getViewManager().getActiveClientView() != null)
				getViewManager().getActiveClientView().onScreenSizeChange();
		}
	}
	
	
	/**
	 * setFlags only changes bits inside its mask, FLAG_FULLSCREEN here, so the false branch clears
	 * the full-screen flag; both branches also hide or show the top and bottom panels.
	 */
	protected void makeFullScreen(boolean fullScreen){
		if(fullScreen){
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideTopContent();
			hideBottomContent();
		}else{
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			showTopContent();
			showBottomContent();
		}
	}
	
	public void cancelFullScreen(){
		if(mFullScreenMode){
			makeFullScreen(false);
			mFullScreenMode = false;
			if(getViewManager().getActiveClientView() != null)
				getViewManager().getActiveClientView().onScreenSizeChange();
		}
	}
	

	/**
	 * Inflates the frame, adds it as content, then creates the menu and the container.
	 * createContainerImpl's default looks up R.id.main_content through the activity, which only
	 * works because the frame was added as content just before.
	 */
	protected void setupMainFrame() {
		mMainFrame = (MxMainFrameLayout) View.inflate(this, R.layout.main_frame, null);
		mMainFrame.setMxContextMenuListener(this);
		addContentView(mMainFrame, MxUiDefine.COVER_PARENT_PARAMS);
		FrameLayout topPanel = (FrameLayout) mMainFrame.findViewById(R.id.top_content);
		topPanel.setFocusableInTouchMode(true);
		mMenu = createMxMenuImpl();
		initMainMenu(mMenu);
		FrameLayout mainContent = (FrameLayout) mMainFrame.findViewById(R.id.main_content);
		mainContent.setFocusableInTouchMode(true);
		mClientViewContainer = createContainerImpl();
		// Adds the container's view into the main panel unless that view is the panel itself,
		// which would mean adding a view to itself.
		if(mClientViewContainer.getView() !=  mainContent){
			mainContent.addView(mClientViewContainer.getView(), MxUiDefine.COVER_PARENT_PARAMS);
		}
	}
	
	/**
	 * A nonzero cmdId is sent as the command and zero falls back to the view id. Example:
	 * bindTouchEvent(R.id.ok, v, h) passes 0, so a click calls h.handleCommand(R.id.ok, v).
	 */
	public static void bindClickEvent(final int viewid, final View view, final int cmdId, final CommandHandler cmdHandler){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cmdId != 0)
					cmdHandler.handleCommand(cmdId, view);
				else
					cmdHandler.handleCommand(viewid, view);
			}
		});
	}
	
	public static void bindTouchEvent(int viewid,View view, CommandHandler cmdHandler){
		bindClickEvent( viewid, view, 0, cmdHandler);
	}
	
	/**
	 * Inflates into the top panel without clearing it, so repeated calls stack layouts; the View
	 * overload below replaces the content instead.
	 */
	public void setTopContentView(int resId){
		FrameLayout top = (FrameLayout) mMainFrame.findViewById(R.id.top_content);
		View.inflate(this, resId, top);
	}
	
	public void setBottomContentView(int resId){
		FrameLayout bottom = (FrameLayout) mMainFrame.findViewById(R.id.bottom_content);
		View.inflate(this, resId, bottom);
	}
	
	public void setTopContentView(View view){
		FrameLayout top = (FrameLayout) mMainFrame.findViewById(R.id.top_content);
		top.removeAllViews();
		top.addView(view, MxUiDefine.COVER_PARENT_PARAMS);
	}
	
	public void setBottomContentView(View view){
		FrameLayout bottom = (FrameLayout) mMainFrame.findViewById(R.id.bottom_content);
		bottom.removeAllViews();
		bottom.addView(view, MxUiDefine.COVER_PARENT_PARAMS);
	}
	
	public ClientViewContainer createContainerImpl(){
		FrameLayout containerView = (FrameLayout) findViewById(R.id.main_content);
		return new DefaultClientViewContainer(containerView);
	}
	
	/**
	 * The default gives no menu, so showMenu does nothing; a subclass that returns a menu has it
	 * filled by initMainMenu during setupMainFrame.
	 */
	protected MxMenu createMxMenuImpl(){
		return null;
	}
	protected void showMenu(){
		if(mMenu != null){
			showBottomContent();
			mMenu.show();
		}
	}
	
	protected boolean isMenuShowing(){
		return mMenu.isShowing();
	}
	
	public MxMenu getMxMenu(){
		return mMenu;
	}
	
	public boolean isFullScreenMode(){
		return mFullScreenMode;
	}
	
	@Override
	public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
		handleCommand(item.getCommandId(), null);
	}

	

	@Override
	public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the press of the menu key opens the menu, and the event still goes through normal
		// dispatch afterwards.
		if(event.getKeyCode()==KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN){
			showMenu();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mActivityInPause = false;
		onMxResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag limits onMxPause to once per resume even if onPause is delivered again.
		if(mActivityInPause == false){
			mActivityInPause = true;
			onMxPause();
		}
	}
	
	/**
	 * Hides the menu and calls the view manager's destory before the onMxDestroy hook runs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMenu != null){
			mMenu.hide();
		}
		mViewManager.destory();
		onMxDestroy();
		Log.i(LOG_TAG, "MxActivity destoryed .........");
	}
	
	
	protected void onMxDestroy(){
		
	}
	
	protected void onMxPause(){
		
	}
	
	protected void onMxResume(){
		
	}
	

	public ClientViewManager<T> getViewManager(){
		return mViewManager;
	}
	
	public SkinResource getSkinResource(){
		return SkinResource.getInstance();
	}
	
	public SharedPreferences getMxSharedPreferences(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences;
	}
	
	@Override
	public boolean handleCommand(int commandid, View view) {
		boolean handled = false;
		T activeView =  getViewManager().getActiveClientView();
		if(activeView != null)
			handled = activeView.handleCommand(commandid, view);
		
		return handled || handleDefaultCommand(commandid, view);
	}
	
	public boolean handleDefaultCommand(int commandid, View view) {
		return false;
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w(LOG_TAG, newConfig.toString());
		// Landscape hides the menu and enters full screen as non-manual, while portrait leaves
		// full screen only if it was entered that way. Example: rotate to landscape and back, and
		// the panels reappear; call fullScreen(true) first, and they stay hidden.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(mMenu != null)
				mMenu.hide();
			if(!isFullScreenMode()){
				fullScreen(false);
			}
						
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
				if(!mManualFullscreen ){
					cancelFullScreen();
				}
		}
	}
	
	public void onMenuDismiss(){
	
	}
	
	public View getSearchComponentView(){
		return null;
	}
	
	public void showToastMessage(CharSequence message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	

	@Override
	public void onClientViewChange(ClientView newView) {
		
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first navigates inside the active view when it can; otherwise the default Activity
		// handling runs, which finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(getViewManager().getActiveClientView() != null && getViewManager().getActiveClientView().canGoBack()){
				getViewManager().getActiveClientView().goBack();
				handled = true;
			}
		}
		return handled || super.onKeyDown(keyCode, event);
	}
	
	
	protected void handTaskExcuteEvent(int code, int arg1, int arg2, Object obj){
		
	}
	
	protected void handleMessage(Message message){
		
	}
	
	/**
	 * Messages go through mNotifyHandler, so codes follow the same routing as its handleMessage;
	 * removeMessage drops pending ones of that code, including delayed ones.
	 */
	public void sendMessage(int msgCode){
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(msgCode));
	}
	
	public  void sendMessageDelayed(int msgCode, long delay){
		mNotifyHandler.sendMessageDelayed(mNotifyHandler.obtainMessage(msgCode), delay);
	}
	
	public void removeMessage(int msgCode){
		mNotifyHandler.removeMessages(msgCode);
	}
	
	public void onClientViewActivised(T v){
		
	}
	
	
}
