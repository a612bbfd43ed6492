/*
 * Lock-screen page that combines a search box, a hot-word panel, a swipeable message list and a
 * plugin area; subclasses decide what fades when messages arrive. After inflation, onFinishInflate
 * registers a time receiver, and initViews then wires the children, the search listeners, the
 * plugin and the RecyclerView with its adapter and ItemTouchHelper. Incoming items go through
 * addNewsItems and updateSearchResults. These post UI work on the shared handler and report item
 * counts and the measured list height to the OnMessageChangeListener. Searches from the keyboard
 * action and from the icon both become an "ACTION_NEWS_PATTERNPHOTO" broadcast that carries the
 * formatted URL and the word. setHasMessage is the entry point to the abstract setPluginVisible.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockscreenItem;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsItem;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsLoader;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsSection;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.ztui.CameraImageView;
import com.bribetix.scene.frame.patternphoto.ztui.LockPluginBatteryView;
import com.bribetix.scene.frame.patternphoto.ztui.LockPluginCalendarView;
import com.bribetix.scene.frame.patternphoto.ztui.LockPluginOnlyTextView;
import com.bribetix.scene.frame.patternphoto.ztui.UnlockView;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;

public abstract class SlidingCellLayout extends CellLayout implements View.OnClickListener,NewsLoader.HotWordsListener{
	
	private HotNewsCellLayout hotNewsLayout;
	private LinearLayout hotNewsBelowLayout;
	private MessageWorkSpaceView messageWorkspace;
	private UnlockView unlockView;
	private LinearLayout numberLayout;
	private EditText searchEdit;
	private String searchUrl;
	private ImageView clearSearchButton;
	private LinearLayout searchIconLayout;
	private LinearLayout pluginLayout; 
	private LockPluginCalendarView calendarView;
	private LockPluginBatteryView batteryView;
	private LockPluginOnlyTextView  onlyTextView;
	private CameraImageView cameraView;
	private TimeUpdateReceiver timeReceiver;
	private View openAppLayer;
	/**
	 * Last value passed to setHasMessage; in this class it only feeds setPluginVisible.
	 */
	boolean hasMessage=false;
	private OnMessageChangeListener messageChangeListener;
	private ItemTouchHelper touchHelper;
	private ItemTouchCallback touchCallback;
	private MessageAdapter adapter;
	/**
	 * Set to true on the first touch of the search box and not cleared anywhere in this class; it
	 * gates the tap-outside handling in onClick.
	 */
	private boolean searchFocused=false;
	/**
	 * Handler that addNewsItems and updateSearchResults queue their UI updates on.
	 */
	private MessageHandler handler =new MessageHandler(this);
	public SlidingCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The null check avoids a second registration; onDetachedFromWindow unregisters the
		// receiver and sets the field back to null.
		if (timeReceiver == null) {
			timeReceiver = new TimeUpdateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("update_time");
			context.registerReceiver(timeReceiver, intentFilter);
		}
		// initViews needs the inflated children, which findViewById can reach only from
		// onFinishInflate on.
		initViews();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (timeReceiver != null) {
			context.unregisterReceiver(timeReceiver);
		}
		timeReceiver = null;
		// Releases the adapter's bitmaps when the page leaves the window; the null check covers a
		// detach before initViews built the adapter.
		if(adapter!=null)
		adapter.recycleBitmaps();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Shows the text from the "update_time" extra in the calendar plugin; when the calendar plugin
	 * was not inflated, calendarView is null and the broadcast is ignored.
	 */
	private class TimeUpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(calendarView!=null)
				calendarView.showOnlyText(intent.getStringExtra("update_time"));
		}
		
	}
	
	private void initViews(){
		// Registers this page for hot-word results, which arrive in onHotWordsResult and replace
		// the search hint.
		NewsLoader.getInstance().setHotWordsListener(this);
		hotNewsLayout=(HotNewsCellLayout)findViewById(R.id.solo_hotnews);
		hotNewsBelowLayout=(LinearLayout)findViewById(R.id.below_solo_hotnews);
		hotNewsBelowLayout.setOnClickListener(this);
		// The hot-word panel starts hidden and appears on the first touch of the search box.
		hotNewsLayout.setVisibility(View.GONE);
		hotNewsLayout.refresh();
		messageWorkspace=(MessageWorkSpaceView)findViewById(R.id.message_layout);
		unlockView=(UnlockView)findViewById(R.id.slide_unlock_view);
		numberLayout	=(LinearLayout)findViewById(R.id.number_linear);
		clearSearchButton=(ImageView)findViewById(R.id.clear_search_words);
		searchEdit=(EditText)findViewById(R.id.solo_scene_search_edit);
		clearSearchButton.setOnClickListener(this);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty box falls back to the hint, which onHotWordsResult may have set to a
				// hot word, so pressing search with no text searches that word.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String words=searchEdit.getText().toString();
					if(!TextUtils.isEmpty(words)){
						sendNewsBroadcast(formatSearchUrl(searchUrl, words),words);
					}else {
						words=searchEdit.getHint().toString();
						sendNewsBroadcast(formatSearchUrl(searchUrl, words),words);
					}
				}
				// Returning false keeps the editor's default handling of the action.
				return false;
			}
		});
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					searchFocused=true;
					hotNewsBelowLayout.setVisibility(View.VISIBLE);
					hotNewsLayout.setVisibility(View.VISIBLE);
					searchEdit.setHintTextColor(context.getResources().getColor(R.color.network_error_color));
				}
				// Returning false passes the touch on to the EditText, so it still takes focus and
				// places the cursor.
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				if(s.length()==0){
					clearSearchButton.setVisibility(View.GONE);
				}else{
					clearSearchButton.setVisibility(View.VISIBLE);
				}
			}
		});
		searchIconLayout=(LinearLayout)findViewById(R.id.solo_search_icon_layout);
		searchIconLayout.setOnClickListener(this);
		pluginLayout=(LinearLayout)findViewById(R.id.ll_plugin_locker);
		cameraView=(CameraImageView)findViewById(R.id.shortcut_camera);
		// The "open app" notice shows on each inflation until it is tapped; onClick writes false
		// to this same key.
		if(prefs.getBoolean("SHOW_APP_NOTICE", true)){
			openAppLayer=findViewById(R.id.open_app_layer);
			openAppLayer.setVisibility(View.VISIBLE);
			openAppLayer.setOnClickListener(this);
		}
		// initPlugin adds its view to pluginLayout, so pluginLayout must be found first.
		initPlugin();
		// The search URL comes from settings and is a format string; formatSearchUrl puts the
		// search words into its %s placeholder.
		searchUrl = settings.getString("scene_search_url","http://www.searchthis.com/web?mgct=sb&o=PARTNER_ID&q=%s");
		messageWorkspace.setLayoutManager(new LinearLayoutManager(context));
		messageWorkspace.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));  
		messageWorkspace.setItemAnimator(new DefaultItemAnimator());
		adapter=new MessageAdapter(context);
		messageWorkspace.setAdapter(adapter);
		// The touch callback is built around the same adapter the list shows, so row gestures act
		// on that adapter.
		touchCallback=new ItemTouchCallback(adapter);
		touchHelper=new ItemTouchHelper(touchCallback);
		touchHelper.attachToRecyclerView(messageWorkspace);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The height is reported once for each visible child that is not the message list, so one
		// layout pass can send the same value several times.
		int count=getChildCount();
		for(int i=0;i<count;i++){
			View v=getChildAt(i);
			if(v.getVisibility()!=View.GONE&&!(v instanceof MessageWorkSpaceView)){
				if(messageChangeListener!=null)
					messageChangeListener.onPageHeightChanged(getCurPageHeight());
			}
		}
		
	}
	
	public void setOnMessageChangeListener(OnMessageChangeListener listener){
		this.messageChangeListener=listener;
	}
	
	public static class MessageHandler extends WeakHandler{

		public MessageHandler(Object obj) {
			super(obj);
		}

		@Override
		protected void onMessage(Object obj, Message msg) {
			int what=msg.what;
		}
		
	}

	/**
	 * Each callback gets the adapter's item count and/or the height computed by getCurPageHeight.
	 */
	public interface OnMessageChangeListener{
		public void onSearchPageChanged(int size,int height);
		public void onPageHeightChanged(int height);
		public void onSearchResultsChanged(int size,int height);
	}

	
	/**
	 * The subclasses shown fade their picture out on true and back in on false.
	 */
	public void setHasMessage(boolean message){
		this.hasMessage=message;
		setPluginVisible(hasMessage);
	}
	
	/**
	 * At most one plugin is inflated: the calendar when "PLUGIN_CALENDAR" is true (the default),
	 * otherwise the text-only view when "PLUGIN_ONLY_TEXT" is true, otherwise none. The battery
	 * view exists only inside the calendar layout, so without the calendar plugin updateBattery
	 * does nothing.
	 */
	private void initPlugin(){
		if(settings.getBoolean("PLUGIN_CALENDAR",true)){
			// Inflated with attachToRoot false so the view can then be added to pluginLayout
			// instead of to this layout.
			calendarView=(LockPluginCalendarView)inflater.inflate(
					R.layout.view_plugin_calendar, this, false);
			batteryView=(LockPluginBatteryView)calendarView.findViewById(R.id.battery);
			calendarView.setGravity(Gravity.CENTER);
			pluginLayout.addView(calendarView);
		}else if(settings.getBoolean("PLUGIN_ONLY_TEXT",false)){
			onlyTextView=(LockPluginOnlyTextView)inflater.inflate(R.layout.view_plugin_only_text,
							this, false);
			onlyTextView.setGravity(Gravity.CENTER);
			pluginLayout.addView(onlyTextView);
		}
	}
	
	abstract void setPluginVisible(boolean visible);
	
	public void resetUnlock(){
		if(unlockView!=null)
			unlockView.reset();
	}
	public void showUnlockView(){
		if(unlockView!=null)
			unlockView.show(1.0f);
	}
	public void updateBattery(BatteryMonitor.BatteryStatus batteryStatus){
		if(batteryView!=null)
			batteryView.onBatteryChanged(batteryStatus);
	}
	
	public void hideKeyboard(){
		// Hides the soft keyboard by passing the search box's window token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	public void addNewsItems(LockscreenItem item){
		try{
			// An item is accepted only if it has a subtitle, a description or ad info. Items with
			// none of these are dropped silently, and any exception here is swallowed.
			if((!TextUtils.isEmpty(item.subtitle)||(!TextUtils.isEmpty(item.description))||(item.adInfo!=null))){
				adapter.addOrUpdateMessage(item);
				if(messageChangeListener!=null){
					// The visibility change and the height report are queued on the handler
					// instead of running inline, and they read the count after the adapter update.
					handler.post(new Runnable() {
						@Override
						public void run() {
							messageWorkspace.setVisibility(View.VISIBLE);
							messageChangeListener.onSearchPageChanged(adapter.getItemCount(),getCurPageHeight());
						}
					});
				}
				
			}
		}catch(Exception e){
			
		}

	}
	public void updateSearchResults(String words){
		try{
			// Nothing is reported for empty words or when no listener is set.
			if(!TextUtils.isEmpty(words)&&(messageChangeListener!=null)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An empty adapter hides the list before the listener receives a count of
						// 0.
						if(adapter.getItemCount()==0)
							messageWorkspace.setVisibility(View.GONE);
						messageChangeListener.onSearchResultsChanged(adapter.getItemCount(),getCurPageHeight());
					}
				});
			}
		}catch(Exception e){
			
		}
	}
	// Sums the heights of the laid-out message rows, capped at the list's own height.
	private int getCurPageHeight(){
		int height=0;
		// getChildAt counts only laid-out rows, so positions without a row return null and are
		// skipped. Example: rows of 100, 120 and 150 pixels in a 300-pixel list sum to 100, then
		// 220, then 370; 370 exceeds 300, so 300 is returned.
		for(int i=0;i<adapter.getItemCount();i++){
			if(messageWorkspace.getChildAt(i)!=null){
				height+=messageWorkspace.getChildAt(i).getHeight();
				if(height>messageWorkspace.getHeight()){
					return messageWorkspace.getHeight();
				}
			}
		
		}
		return height;
	}
	
	public void setCameraVisible(boolean shown,boolean slideCamera){
		if(shown){
			cameraView.setVisibility(View.VISIBLE);
			// The camera gets its click binding only when slideCamera is true.
			if(slideCamera)
				cameraView.bindClick();
		}else{
			cameraView.setVisibility(View.GONE);
		}
	}
	
	void fadeIn(View v){
		// Fades from 0.2 to full opacity over 500 ms.
		animateAlphaUp(v, 0.2f, 1.0f);
	}
	
	void animateAlphaUp(View v, float from, float to) {
		// Views that are already fully opaque are skipped, so a repeated fadeIn does not restart.
		// Otherwise the alpha jumps to from and then animates linearly.
		if (v != null && v.getAlpha() < 1.0f) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", from,to);
			animator.setDuration(500L);
			animator.setInterpolator(new LinearInterpolator());
			animator.start();
		}
	}
	
	void fadeOut(View v){
		animateAlphaDown(v, 1.0f, 0.2f);
	}
	
	void animateAlphaDown(View v, float from, float to) {
		// Views already at or below the target are skipped; for fadeOut the target is 0.2, so a
		// second fadeOut does nothing.
		if (v != null && v.getAlpha() > to) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", from,to);
			animator.setDuration(500L);
			animator.setInterpolator(new LinearInterpolator());
			animator.start();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_app_layer:{
			// Stores false so initViews does not show this notice on the next inflation.
			prefs.putBoolean("SHOW_APP_NOTICE", false);
			if (workSpace != null) {
				workSpace.resetScreens();
				// After resetting the screens, moves the screen at the index holding order value 2
				// to the index holding value 3.
				workSpace.moveScreen(
						workSpace.getScreenOrder().indexOfValue(2),
						workSpace.getScreenOrder().indexOfValue(3));
			}

		}
			break;
		case R.id.below_solo_hotnews:
			// Acts only after the search box has been touched. It hides both hot-word panels,
			// restores the normal hint color and broadcasts the navigation-bar hide action.
			if(searchFocused){
				hotNewsBelowLayout.setVisibility(View.GONE);
				hotNewsLayout.setVisibility(View.GONE);
				searchEdit.setHintTextColor(context.getResources().getColor(R.color.text_color_0));
				Intent intent = new Intent("ACTION_SEARCH_HIDE_NAIGATIONBAR_PATTERNPHOTO");
				context.sendBroadcast(intent);
			}
			break;
		
		case R.id.solo_search_icon_layout:
				// The same choice as the keyboard search action: typed text wins, otherwise the
				// hint is searched.
				String words=searchEdit.getText().toString();
				String hintWord=searchEdit.getHint().toString();
				if(!TextUtils.isEmpty(words)){
					sendNewsBroadcast(formatSearchUrl(searchUrl, words),words);
				}else {
					sendNewsBroadcast(formatSearchUrl(searchUrl, hintWord),hintWord);
			}
			
			break;
		case R.id.clear_search_words:
			searchEdit.setText("");
			clearSearchButton.setVisibility(View.GONE);
			// Clearing also resets the hint to the color used while the search box is active.
			searchEdit.setHintTextColor(context.getResources().getColor(R.color.network_error_color));
			break;
		}
	}

	@Override
	public void onHotWordsResult(int statusCode) {//加载热搜词结果
		// The hint changes only for status 200 and a non-empty item list.
		if(statusCode==200){
			NewsSection newsHelper=LockerApplication.newsHelper;
			boolean result=newsHelper.getItems()!=null&&newsHelper.getItems().size()>0;
			if(result){
				// Picks uniformly among at most the first twenty items: with 5 items the index is
				// 0 to 4, with 50 items it is 0 to 19.
				int index=(int)(Math.random()*Math.min(20, newsHelper.getItems().size()));
				NewsItem item=newsHelper.getItems().get(index);
				String hintText=item.getKeyword();
				searchEdit.setHint(hintText);
				searchEdit.setHintTextColor(context.getResources().getColor(R.color.background));
			}
		}
	}
	private void sendNewsBroadcast(String results,String title){
		Intent intent=new Intent("ACTION_NEWS_PATTERNPHOTO");
		// The extras carry action code 0, the search URL, and the word as the title.
		intent.putExtra("EXTRA_ACTION_NEWS", 0);
		intent.putExtra("EXTRA_NEWS_URL", results);
		intent.putExtra("EXTRA_NEWS_TITLE", title);
		context.sendBroadcast(intent);
	}
	private String formatSearchUrl(String format,String words){
		// Puts the words into the format string through CommonUtils.formatWith.
		return CommonUtils.formatWith(format, words);
	}
}
