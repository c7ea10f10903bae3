/*
 * Hosts the reader's main screen: a fragment stack in one container, a right-side menu drawer, and
 * a bottom audio player bar with a pop-up playlist. onCreate stores the login extras, restarts
 * unfinished downloads, binds AudioPlaybackService, pushes the home fragment and reports login and
 * equipment to the server. Once bound, the service pushes duration, position, buffer and state
 * callbacks back into the activity, which updates the seek bar and time label. Track changes go
 * out as service intents carrying a URL or local path, and the current index lives in
 * BaseApplication.playIndex, which the playlist flags mirror.
 */
package com.bratevel.nlcreader;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.BaseBean;
import com.bratevel.nlcreader.base.CommonAsyncTask;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.AudioSubBean;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.bean.HistoryBean;
import com.bratevel.nlcreader.bean.ResultBean;
import com.bratevel.nlcreader.bean.UserBean;
import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownLoad;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.download.ThreadPoolExecutorUtil;
import com.bratevel.nlcreader.fragment.BookDetailFragment;
import com.bratevel.nlcreader.fragment.HomeFragment;
import com.bratevel.nlcreader.fragment.MyDownloadFragment;
import com.bratevel.nlcreader.fragment.MyHistoryFragment;
import com.bratevel.nlcreader.fragment.MyStarFragment;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.bratevel.nlcreader.service.AudioPlaybackService;
import com.bratevel.nlcreader.service.DownloadService;
import com.bratevel.nlcreader.utils.NotificationUtil;
import com.cyrivia.nlcreader.api.ServerConfig;

import java.util.List;
import java.util.Stack;

public class HomeActivity extends FragmentActivity implements AudioPlaybackService.IPlayerListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, IActivityControl {
	private DrawerLayout.DrawerListener mDrawListener;
	private DrawerLayout mDrawerLayout;
	private ListView mListView;
	private View mRightDrawerView;
	/**
	 * Set by the drawer listener's open and close callbacks.
	 */
	private boolean isDrawerOpen = false;
	/**
	 * Mirrors the pushed fragments in order; push and pop keep it in step with the fragment
	 * transactions, and its size decides whether back removes a fragment or finishes the activity.
	 */
	private Stack<Fragment> mStack;
	private Fragment mCurrentFrgment;
	private HomeFragment homeFragment = null;
	private TextView mTotalTv;
	private ImageView mBtnPlay;
	private ImageView mBtnNext;
	private ImageView mBtnPre;
	private SeekBar mSeekbar;
	private TextView mAvatarTv;
	private TextView mBookNameTv;
	private TextView mChapterTv;
	private ImageView mCover;
	public LinearLayout mPlayer;
	/**
	 * Formatted elapsed playback time; getCurrentPosition fills it and the REFRESH handler shows
	 * it before the total time.
	 */
	private String currentTime;
	private String totalTime;
	private String bufferTime;
	private TextView mTotalChapterTv;
	private PlayerAdapter mPlayListAdapter;
	private ListView mPlaylistListView;
	private View mOutsideView;
	private RelativeLayout playlistContainer;
	private SeekBar mSoundSeekbar;
	private int currentIndex = 0;
	private String currentBookId;
	private String currentBookCover;
	private int screenHeight = 0;
	private String currentBookName;
	DBHandlerDao dbDao;
	private boolean isLogin;
	private MyBrocastReceiver receiver;
	private ConfigManager configManager;
	AudioManager audioManager;
	private static final int SEARCH = 100;
	public static final int REFRESH = 17;
	private AudioPlaybackService mPlayService;
	boolean isPlay = false;
	/**
	 * Receives the bound service and registers this activity as its player listener; mPlayService
	 * stays null until the connection completes.
	 */
	private ServiceConnection mConnection = new ServiceConnection() { 

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mPlayService = ((AudioPlaybackService.MyBinder) service).getService();
			mPlayService.setListener(HomeActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mPlayService = null;
		}
	};
	/**
	 * Set as soon as bindService is called so onDestroy knows whether to unbind.
	 */
	private boolean mIsBound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login flag is written to config below before initDrawer reads it back through this
		// instance, so the drawer label reflects the launching intent's extra.
		configManager = new ConfigManager(this);
		UserBean userbean = new UserBean();
		String cardnum = getIntent().getStringExtra("cardnum");
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		userbean.userName = cardnum;
		userbean.cardNum = cardnum;
		screenHeight = getWindowHeight();
		ConfigManager config = new ConfigManager(this);
		dbDao = DBHandlerDao.getInstance(this);
		config.saveUserInfo(userbean);
		config.setIsLogin(isLogin);
		AFinalUtil.needInit(this, ConstantUtil.getImageFloder(), R.drawable.defult_icon);
		// The layout must be set before initPlayer and initDrawer look up their views.
		setContentView(R.layout.activity_home);
		DownloadService.init(this);
		DBHandlerDao dbDao = DBHandlerDao.getInstance(this);
		// Unfinished downloads recorded in the database are re-registered with the download
		// manager on a worker thread.
		handlerLoadTask(dbDao.getAudioList());
		initPlayer();
		initDrawer();
		doBindService();
		// The stack must exist before the first push, which records the home fragment as its
		// bottom entry.
		mStack = new Stack<Fragment>();
		push(getHomeFragment());
		postLogin();
		postEquement();
		receiver = new MyBrocastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.notification");
		filter.addAction("com.example.cancel");
		// Registered for the notification's play/pause and cancel actions; onDestroy unregisters
		// it.
		registerReceiver(receiver, filter);
	}

	private int getWindowHeight() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		// Only the pixel height is returned; it is kept in screenHeight.
		return height;
	}

	/**
	 * Posts the base parameter JSON from JsonHandler to the server's add-equipment endpoint
	 * through CountlyTask.
	 */
	private void postEquement() {
		String postJson = JsonHandler.getBaseParameter(this).toString();
		new CountlyTask(postJson).execute(ServerConfig.host() + "/?m=Index&a=addequipment&g=Home", "");
	}

	/**
	 * Same post as postEquement, sent to the add-user-login endpoint.
	 */
	private void postLogin() {
		String postJson = JsonHandler.getBaseParameter(this).toString();
		new CountlyTask(postJson).execute(ServerConfig.host() + "/?m=Index&a=adduserlogin&g=Home", "");
	}

	/**
	 * May return null before the service connection completes or after it is lost.
	 */
	public AudioPlaybackService getPlayService() {
		return mPlayService;
	}

	/**
	 * Lazily creates one HomeFragment and reuses it.
	 */
	private Fragment getHomeFragment() {
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		return homeFragment;
	}

	private void initPlayer() {
		mChapterTv = (TextView) findViewById(R.id.player_chapter_tv);
		mBookNameTv = (TextView) findViewById(R.id.player_name_tv);
		mCover = (ImageView) findViewById(R.id.player_cover_img);
		mBtnNext = (ImageView) findViewById(R.id.player_next_btn);
		mBtnPlay = (ImageView) findViewById(R.id.player_play_btn);
		mBtnPre = (ImageView) findViewById(R.id.player_pre_btn);
		mSeekbar = (SeekBar) findViewById(R.id.play_seek_bar);
		mTotalTv = (TextView) findViewById(R.id.play_total_tv);
		mPlayer = (LinearLayout) findViewById(R.id.at_home_bottom);
		mOutsideView = findViewById(R.id.playlist_outside);
		mTotalChapterTv = (TextView) findViewById(R.id.at_home_playlist_total_chapter);
		mPlaylistListView = (ListView) findViewById(R.id.at_home_playlist_listview);
		mSoundSeekbar = (SeekBar) findViewById(R.id.at_home_playlist_seekbar);
		playlistContainer = (RelativeLayout) findViewById(R.id.playlist_container);
		mBtnPlay.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnPre.setOnClickListener(this);
		mCover.setOnClickListener(this);
		mSeekbar.setOnSeekBarChangeListener(this);
		mOutsideView.setOnClickListener(this);
		// The player bar starts hidden; other code makes it visible through the public mPlayer
		// field.
		mPlayer.setVisibility(View.GONE);
		mPlayListAdapter = new PlayerAdapter();
		mPlaylistListView.setAdapter(mPlayListAdapter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume bar steps equal the music stream's volume steps, so its progress can be written
		// straight back as a volume index.
		mSoundSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mSoundSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic setProgress calls too, in which case it sets the volume to
				// the value just read from the system.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
			}
		});
	}

	private void initDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mRightDrawerView = (View) findViewById(R.id.right_drawer);
		mListView = (ListView) mRightDrawerView.findViewById(R.id.at_home_menu_listview);
		mAvatarTv = (TextView) mRightDrawerView.findViewById(R.id.at_home_menu_avatar);
		mListView.setAdapter(new MenuAdapter());
		mDrawerLayout.setScrimColor(0x99000000);
		mDrawerLayout.setDrawerShadow(android.R.drawable.screen_background_dark, Gravity.END);
		mDrawerLayout.setDrawerShadow(android.R.drawable.divider_horizontal_dim_dark, Gravity.END);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Menu positions follow the icons order in MenuAdapter: 0 starred, 1 downloads, 2
				// history pushed as fragments, 3 opens SettingActivity.
				switch (position) {
				case 0:
					push(new MyStarFragment());
					break;
				case 1:
					push(new MyDownloadFragment());
					break;
				case 2:
					push(new MyHistoryFragment());
					break;
				case 3:
					startActivity(new Intent(HomeActivity.this, SettingActivity.class));
					break;
				}
				// Closes the drawer after every item click, including positions with no case.
				mDrawerLayout.closeDrawer(mRightDrawerView);
			}
		});

		mDrawListener = new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isDrawerOpen = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				isDrawerOpen = false;
			}
		};
		mDrawerLayout.setDrawerListener(mDrawListener);
		// Sets the drawer avatar label to one of two fixed strings depending on the saved login
		// state.
		if (configManager.isLogin(this)) {
			mAvatarTv.setText("已登录");
		} else {
			mAvatarTv.setText("未登录");
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Drawer menu rows pair the menu_item string array with the icons array by index, so the
	 * string array must not have more entries than the four icons.
	 */
	class MenuAdapter extends BaseAdapter {
		private String[] content = getResources().getStringArray(R.array.menu_item);
		private int[] icons = { R.drawable.ic_starred, R.drawable.ic_download, R.drawable.ic_history, R.drawable.ic_setting };

		@Override
		public int getCount() {
			return content.length;
		}

		@Override
		public Object getItem(int position) {
			return content[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// Inflated with a null parent, so layout params come from the row's own root
				// attributes only.
				convertView = getLayoutInflater().inflate(R.layout.at_home_meun_item_view, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.img = (ImageView) convertView.findViewById(R.id.drawer_menu_img);
				holder.tv = (TextView) convertView.findViewById(R.id.drawer_menu_tv);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setImageResource(icons[position]);
			holder.tv.setText(content[position]);
			return convertView;
		}
	}

	/**
	 * Caches a drawer row's icon and text views on the row's tag.
	 */
	public class ViewHolder {
		private ImageView img;
		private TextView tv;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.player_play_btn) {
			// Toggles play and pause based on the service's current state.
			if (mPlayService.isPlaying()) {
				mPlayService.pause();
			} else {
				mPlayService.play();
			}

		} else if (v.getId() == R.id.player_next_btn) {
			int size = mPlayService.getAudioList().size();
			// With zero or one track nothing happens and no message is shown.
			if (size > 1) {
				int index = BaseApplication.playIndex + 1;
				// Example: with 5 tracks and playIndex 3, index 4 passes; with playIndex 4, index
				// 5 fails and the end-of-list toast shows.
				if (index <= size - 1) {
					String playUrl = mPlayService.getAudioList().get(index).standards_url1;
					String playId = mPlayService.getAudioList().get(index).id;
					Intent intent = new Intent("com.bratevel.action.URL");
					Bundle bundle = new Bundle();
					bundle.putString("url", playUrl);
					bundle.putString("audioId", playId);
					intent.putExtras(bundle);
					// The service receives the stream URL and audio id under the URL action and
					// plays that track.
					intent.setClass(HomeActivity.this, AudioPlaybackService.class);
					intent.setAction("com.bratevel.action.URL");
					startService(intent);
					// The global index is updated only after the service is started, then the
					// playlist marker moves to it.
					BaseApplication.playIndex = index;
					changeIndicator(size);
				} else {
					Toast.makeText(this, "已经到最后", Toast.LENGTH_LONG).show();
				}
			}

		} else if (v.getId() == R.id.player_pre_btn) {
			int num = mPlayService.getAudioList().size();
			if (num > 1) {
				int index = BaseApplication.playIndex - 1;
				// Example: with playIndex 0, index -1 fails and the start-of-list toast shows.
				if (index >= 0) {
					String playUrl = mPlayService.getAudioList().get(index).standards_url1;
					String playId = mPlayService.getAudioList().get(index).id;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", playUrl);
					bundle.putString("audioId", playId);
					intent.putExtras(bundle);
					intent.setClass(HomeActivity.this, AudioPlaybackService.class);
					intent.setAction("com.bratevel.action.URL");
					startService(intent);
					BaseApplication.playIndex = index;
					changeIndicator(num);
				} else {
					Toast.makeText(this, "已经到最前", Toast.LENGTH_LONG).show();
				}
			}

		} else if (v.getId() == R.id.player_cover_img) {
			// Tapping the cover opens the playlist with the current track marked.
			showPlayList(BaseApplication.playIndex);
		} else if (v.getId() == R.id.playlist_outside) {
			// Tapping outside the playlist panel hides it.
			playlistContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * 
	 * @param size
	 *            总共的个数
	 */
	private void changeIndicator(int size) {

		// Clears every flag in 0..size-1 so exactly one row, BaseApplication.playIndex, shows the
		// selector afterwards; booleanArray is the one created by PlayerAdapter's constructor.
		for (int i = 0; i < size; i++) {
			booleanArray.put(i, false);

		}
		booleanArray.put(BaseApplication.playIndex, true);

		mPlayListAdapter.notifyDataSetChanged();

	}

	/**
	 * Header back button handler; pops one fragment or finishes at the bottom of the stack.
	 */
	public void leftClick(View v) {
		pop();
	}

	public void rightClick(View v) {

	}

	public void showPlayList(int position) {
		// Syncs the volume bar with the system music volume each time the panel opens.
		mSoundSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		if (getPlayService().getAudioList() != null) {
			// setData resets the marker to row 0, so setSelected must follow it to mark the
			// requested row.
			mPlayListAdapter.setData(getPlayService().getAudioList());
			mPlayListAdapter.setSelected(position);
			playlistContainer.setVisibility(View.VISIBLE);
			mTotalChapterTv.setText("共" + getPlayService().getAudioList().size() + "节");
		}
		/***
		 * 多于6条数据显示固定像素 少不进行处理
		 */
		if (mPlayListAdapter.getCount() > 6) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlaylistListView.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(R.dimen.home_playlist_height);
			mPlaylistListView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown clears the notification, deletes the temp folder, stops and unbinds the
		// service, unregisters the receiver and stops all downloads.
		NotificationUtil.cancelNotification();
		FileHandler fHandler = new FileHandler();
		fHandler.delete(ConstantUtil.getTempPath());
		if (mPlayService != null) {
			// A started and bound service stops only once it is also unbound, which
			// doUnbindService does next.
			mPlayService.stopSelf();
		}
		doUnbindService();
		unregisterReceiver(receiver);
		FileDownManager.getInstance().stopAllTask();
		super.onDestroy();
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running; the connection callback later
	 * supplies mPlayService.
	 */
	public void doBindService() {

		Intent intent = new Intent(this, AudioPlaybackService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	public void doUnbindService() {
		// Guarding with the flag keeps unbindService from being called for a connection that is
		// not bound.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	public void onBufferProgress(int progress) {
		// The buffer value is placed on the seek bar's secondary track on the same scale as its
		// progress.
		mSeekbar.setSecondaryProgress(progress);
	}

	/**
	 * Track length in milliseconds from getDuration; getCurrentPosition divides by it.
	 */
	int totalTimeInMillese;

	@Override
	public void getDuration(int total) {
		// Kept in raw milliseconds for the progress ratio and formatted for the label.
		totalTimeInMillese = total;
		totalTime = toTime(total);
		mTotalTv.setText(totalTime);
	}

	@Override
	public void getCurrentPosition(int position) {
		// Converts position to a percent of the track: 30000 ms of 120000 ms gives 25. Division is
		// in double, so a zero total yields NaN or infinity rather than an exception.
		int current = (int) (((double) position / totalTimeInMillese) * 100);
		mSeekbar.setProgress(current);
		bufferTime = toTime(position);
		// The label is rewritten through mHandler, which runs on the thread that created the
		// activity.
		mHandler.sendEmptyMessage(REFRESH);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				mTotalTv.setText(bufferTime + "/" + totalTime);
				break;
			}
		}
	};

	@Override
	public void getCurrentState(AudioPlaybackService.State state) {
		// STOP and PAUSE both show the play icon; PLAY shows the pause icon.
		switch (state) {
		case STOP:
			mBtnPlay.setImageResource(R.drawable.btn_play);
			break;
		case PLAY:
			mBtnPlay.setImageResource(R.drawable.btn_pause);
			break;
		case PAUSE:
			mBtnPlay.setImageResource(R.drawable.btn_play);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; progress set from getCurrentPosition reports fromUser false and
		// does not loop back. The seek bar value is passed to seekTo unchanged.
		if (fromUser) {
			mPlayService.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Formats milliseconds as m:ss style text: 65000 gives "01:05", 3725000 gives 3725 s, hour 1,
	 * minute 2, second 5, so "1:02:05".
	 */
	public String toTime(int times) {

		int totalSeconds = times / 1000;
		int minute = (totalSeconds / 60) % 60;
		int hour = (totalSeconds / 60) / 60;
		int second = (totalSeconds % 60);
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Stores the book's name, id and cover URL so later playlist taps can write history rows and
	 * the notification, and shows cover and name in the player bar.
	 */
	public void setBookInfo(String bookName, String bookUrl, String bookId) {
		currentBookName = bookName;
		currentBookId = bookId;
		currentBookCover = bookUrl;
		AFinalUtil.display(mCover, bookUrl);
		mBookNameTv.setText(bookName);
	}

	/**
	 * Playlist adapter whose row selectors read the activity-level booleanArray, which this
	 * constructor creates and changeIndicator also writes.
	 */
	class PlayerAdapter extends AbstractAdapter<AudioSubBean> {
		public PlayerAdapter() {
			booleanArray = new SparseBooleanArray();
		}

		@Override
		public void setData(List<AudioSubBean> data) {
			booleanArray.clear();
			for (int i = 0; i < data.size(); i++) {
				if (i == 0) {
					booleanArray.put(i, true);
				} else {
					booleanArray.put(i, false);
				}
			}
			for (int i = 0; i < data.size(); i++) {
			}
			super.setData(data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AudioHolder holder;
			if (convertView == null) {
				holder = new AudioHolder();
				convertView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.playlist_item, null);
				holder.mSeletor = (View) convertView.findViewById(R.id.playlist_item_selctor);
				holder.mChapter = (TextView) convertView.findViewById(R.id.playlist_item_chapter);
				holder.mTitle = (TextView) convertView.findViewById(R.id.playlist_item_title);
				convertView.setTag(holder);
			} else {
				holder = (AudioHolder) convertView.getTag();
			}
			final AudioSubBean bean = (AudioSubBean) getItem(position);
			holder.mTitle.setText(bean.chapter_title);
			// The part is added to the label only when it is neither "0" nor empty; otherwise only
			// the chapter is shown.
			if (!"0".equals(bean.part) && !"".equals(bean.part)) {
				holder.mChapter.setText("第" + bean.chapter + "章" + "第" + bean.part + "节");
			} else {
				holder.mChapter.setText("第" + bean.chapter + "章");
			}

			if (booleanArray.get(position)) {
				holder.mSeletor.setVisibility(View.VISIBLE);
			} else {
				holder.mSeletor.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the tapped row and updates BaseApplication.playIndex before any
					// playback intent is sent.
					setSelected(position);
					boolean isPlayLocal = false;
					// A finished download (status 2) is played from its local path with the LOCAL
					// action; any other case streams from standards_url1.
					if (dbDao.isInAudioTable(bean.id)) {
						DownloadBean downloaded = dbDao.getAudioById(bean.id);
						// status 2: download finished, play the local file
						if (downloaded.status == 2) {
							isPlayLocal = true;
							Intent intent = new Intent();
							intent.putExtra("filepath", downloaded.path);
							intent.putExtra("audioId", downloaded.audioId);
							intent.setClass(HomeActivity.this, AudioPlaybackService.class);
							intent.setAction("com.bratevel.action.LOCAL");
							startService(intent);
						}
					}
					if (!isPlayLocal) {
						String playUrl = bean.standards_url1;
						String playId = bean.id;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("url", playUrl);
						bundle.putString("audioId", playId);
						intent.putExtras(bundle);
						intent.setClass(HomeActivity.this, AudioPlaybackService.class);
						intent.setAction("com.bratevel.action.URL");
						startService(intent);
					}
					// Each tap records a history row for the current book with progress 0 and the
					// current time.
					HistoryBean historybean = new HistoryBean();
					historybean.book_id = currentBookId;
					historybean.book_name = currentBookName;
					if (!"0".equals(bean.part) && !"".equals(bean.part)) {
						historybean.chapter = "第" + bean.chapter + "章" + "第" + bean.part + "节";
					} else {
						historybean.chapter = "第" + bean.chapter + "章";
					}
					historybean.cover = currentBookCover;
					historybean.last_time = System.currentTimeMillis();
					historybean.progress = 0;
					// History is keyed by book id: an existing row is updated with the new chapter
					// and time, otherwise a new row is inserted.
					if (dbDao.isInHistoryTable(historybean.book_id)) {
						dbDao.updateHistory(historybean.book_id, historybean.chapter, 0, System.currentTimeMillis());
					} else {
						dbDao.insertHistory(historybean);
					}
					// Posts the playback notification with the chapter text and the cached cover
					// bitmap.
					NotificationUtil.showNotification(HomeActivity.this,historybean.chapter, AFinalUtil.getBitmap(HomeActivity.this, historybean.cover));
				}
			});
			return convertView;

		}

		/**
		 * Clears flags for every current row, sets the chosen one, refreshes the list and makes it
		 * the global play index used by the previous and next buttons.
		 */
		public void setSelected(int position) {
			for (int i = 0; i < getCount(); i++) {
				booleanArray.put(i, false);
			}
			booleanArray.put(position, true);
			notifyDataSetChanged();
			BaseApplication.playIndex = position;
		}
	}

	/**
	 * Caches a playlist row's title, chapter and selector views on the row's tag.
	 */
	public class AudioHolder {
		private TextView mTitle;
		private TextView mChapter;
		private View mSeletor;
	}

	/**
	 * Per-row selected flags shared by PlayerAdapter and changeIndicator; null until the adapter
	 * is constructed in initPlayer.
	 */
	SparseBooleanArray booleanArray;

	@Override
	public void push(Fragment frg) {

		// Hides the current fragment instead of removing it, so it keeps its state and pop can
		// show it again.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.right_in_anim, R.anim.left_out_anim);
		if (mCurrentFrgment != null) {
			ft.hide(mCurrentFrgment);
		}
		ft.add(R.id.at_home_container, frg);
		ft.addToBackStack(null);
		ft.commit();
		// The current-fragment field and the stack are updated after commit is requested; the
		// transaction itself runs later.
		mCurrentFrgment = frg;
		mStack.push(frg);

	}

	@Override
	public void pop() {

		// The bottom fragment is never removed; with one entry left the activity finishes instead.
		if (mStack.size() > 1) {
			Fragment top = mStack.pop();
			mCurrentFrgment = mStack.peek();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.left_in_anim, R.anim.right_out_anim);
			// The top fragment is removed and the one below, hidden by push, is shown again.
			ft.remove(top);
			ft.show(mCurrentFrgment);
			ft.commit();

		} else {
			finish();
		}
	}

	@Override
	public void openDrawer() {
		mDrawerLayout.openDrawer(mRightDrawerView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open playlist panel; only when it is hidden does it pop a
			// fragment.
			if (playlistContainer.getVisibility() == android.view.View.VISIBLE) {
				playlistContainer.setVisibility(View.GONE);
			} else {
				pop();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Both volume keys re-read the music volume into the volume bar.
			mSoundSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mSoundSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		// Returns false for every key code.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK opens a book detail fragment, passing the result's
		// "title" and its "id" as "bookId".
		if (resultCode == RESULT_OK) {
			BookDetailFragment frg = new BookDetailFragment();
			Bundle bundle = new Bundle();
			bundle.putString("title", data.getStringExtra("title"));
			bundle.putString("bookId",data.getStringExtra("id"));
			frg.setArguments(bundle);
			push(frg);
		}
	}

	private void handlerLoadTask(final List<DownloadBean> offLists) {
		ThreadPoolExecutorUtil.doTask(new Runnable() {
			@Override
			public void run() {
				// A null list from the database skips re-registration.
				if (offLists != null) {
					FileDownManager manager = FileDownManager.getInstance();
					for (DownloadBean osb : offLists) {
						// re-register every download that has not finished (status 2)
						if (osb.status != 2) {
							// Rebuilds a task from the stored audio id, URL and path;
							// setIsNeedDown(false) is applied before it is added to the manager.
							FileDownLoad task = new FileDownLoad(osb.audioId, osb.url, osb.path, true, 30);
							task.setIsNeedDown(false);
							manager.addNormalTask(task);
						}
					}
				}
			}
		});
	}

	/**
	 * 统计提交任务
	 * 
	 */
	public class CountlyTask extends CommonAsyncTask<ResultBean> {
		/**
		 * JSON body sent as the POST payload by requestData.
		 */
		private String postJson;

		public CountlyTask(String postJson) {
			this.postJson = postJson;
		}

		@Override
		public String requestData(URLHandler urlHandler, String url) {
			// Runs with the URL passed to execute and posts the stored JSON to it.
			return urlHandler.getResultByPost(url, postJson);
		}

		@Override
		public BaseBean<ResultBean> handlerResult(ResultHandler handler, String result) {
			// Parses the response text into a ResultBean wrapper through ResultHandler.
			return handler.getResultBean(result);
		}

		@Override
		protected void onPostExecute(BaseBean<ResultBean> result) {
			super.onPostExecute(result);
			// A cancelled task or null result is ignored.
			if (!isCancelled() && result != null) {
				int status = result.status;
			}
		}
	};

	/**
	 * Exposes the live fragment stack, not a copy, to callers.
	 */
	public Stack<Fragment> getmStack() {
		return mStack;
	}
	/**
	 * 获取监听广播
	 */
	class MyBrocastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The notification action toggles playback through the bound service; the cancel
			// action removes the notification.
			if(intent.getAction().equalsIgnoreCase("com.example.notification")){
				if (mPlayService.isPlaying()) {
					mPlayService.pause();
				} else {
					mPlayService.play();
				}
			}else if(intent.getAction().equalsIgnoreCase("com.example.cancel")){
				NotificationUtil.cancelNotification();
			}
		}
	}
}
