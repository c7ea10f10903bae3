/*
 * Runs audio playback as a bound and started Android service around a single MediaPlayer. Start
 * intents are routed by onStartCommand to play, pause, or to load an online URL or a local file,
 * saving the previous item's position first. The player's prepared callback starts playback,
 * restores a saved position and launches a ProgressThread that reports the position once a second.
 * The fields isFinished and pth together stop older progress threads. Every player callback
 * reports to a listener that a bound client sets through setListener.
 */
package com.bratevel.nlcreader.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.dooland.AndroidCode;
import com.bratevel.nlcreader.BaseApplication;
import com.bratevel.nlcreader.bean.AudioSubBean;
import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.utils.CommonBaseUtil;

import java.io.File;
import java.util.List;

/**
 * 
 * 音频播放服务
 * 
 */
public class CopyOfAudioPlaybackService extends Service {

	private boolean isPrepared = false;
	/**
	 * Set to true to make the current ProgressThread leave its loop; onPrepared and play set it
	 * back to false after creating a new thread.
	 */
	private volatile boolean isFinished = false;// 线程通知标志
	private State currentState = State.STOP;// 播放类型播放状态
	private int currentProgress = 0;
	public static final String ACTION_PLAY = "com.bratevel.action.PLAY";
	public static final String ACTION_PAUSE = "com.bratevel.action.PAUSE";
	public static final String ACTION_STOP = "com.bratevel.action.STOP";
	public static final String ACTION_NEXT = "com.bratevel.action.SKIP";
	public static final String ACTION_PRVE = "com.bratevel.action.REWIND";

	public static final String ACTION_URL = "com.bratevel.action.URL";

	public static final String ACTION_LOCAL = "com.bratevel.action.LOCAL";

	// 本地播放的路径
	private String currentPath;
	// 在线播放的路径
	private String currentUrl;
	private MediaPlayer mMediaPlayer;
	public enum State {//播放状态
		STOP, PLAY, PAUSE,PREPAREING,PREPARED
	}

	private AudioManager mAudioManager;
	private IPlayerListener listener;

	private AndroidCode code;

	private FileHandler fileHandler;

	private Context mContext;

	private List<AudioSubBean> audioList;

	private ConfigManager config;

	private String currentAudioId;

	private DBHandlerDao dbDao;

	private MusicIntentReceiver receiver;

	public final MyBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public CopyOfAudioPlaybackService getService() {
			return CopyOfAudioPlaybackService.this;
		}

	}

	/**
	 * The context passed here is replaced in onCreate by the application context.
	 */
	public CopyOfAudioPlaybackService(Context context) {
		this.mContext = context;
	}

	public CopyOfAudioPlaybackService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = getApplicationContext();
		this.config = new ConfigManager(mContext);
		this.code = AndroidCode.getInstance();
		this.dbDao = DBHandlerDao.getInstance(mContext);
		this.fileHandler = new FileHandler();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		initMediaPlayers();
		receiver = new MusicIntentReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// For PLAY and URL only, when the wifi-only setting is on and wifi is not connected, a
		// toast is shown and the request is dropped; all other actions still run.
		String action = intent.getAction();
		if ((action.equals(ACTION_PLAY) || action.equals(ACTION_URL))
				&& config.isWifiOnly()
				&& !(CommonBaseUtil.isWifiConnected(getApplicationContext()))) {
			Toast.makeText(getApplicationContext(), "当前网络环境不是wifi，将不播放",
					Toast.LENGTH_SHORT).show();
		} else {
			if (action.equals(ACTION_PLAY)) {
				play();
			} else if (action.equals(ACTION_PAUSE)) {
				pause();
			} else if (action.equals(ACTION_STOP)) {
				stop();
			} else if (action.equals(ACTION_NEXT)) {
				next();
			} else if (action.equals(ACTION_PRVE)) {
				prev();
			} else if (action.equals(ACTION_URL)) {
				// Stores the outgoing item's position under the old audioId before playOnline or
				// playLocal replaces currentAudioId.
				saveCurrentProgress();
				playOnline(intent);
			} else if (action.equals(ACTION_LOCAL)) {
				saveCurrentProgress();
				playLocal(intent);
			}
		}
		// START_NOT_STICKY means the service is not recreated with a null intent after the system
		// kills it.
		return Service.START_NOT_STICKY;
	}

	private void saveCurrentProgress() {
		// This is an upsert keyed by currentAudioId. It does nothing until some item has been
		// loaded, and it reads the position from mMediaPlayer, so it must run before the player is
		// released.
		if (!TextUtils.isEmpty(currentAudioId)) {
			if (dbDao.isInProgressTable(currentAudioId)) {
				dbDao.updateProgress(currentAudioId,
						mMediaPlayer.getCurrentPosition());
			} else {
				dbDao.insertProgress(currentAudioId,
						mMediaPlayer.getCurrentPosition());
			}
		}
	}

	private void stop() {

	}

	private void playOnline(Intent intent) {
		try {
			String url = intent.getExtras().getString("url");
			// The audioId is replaced even when the URL matches the current one, so later progress
			// saves go to the new id.
			this.currentAudioId = intent.getExtras().getString("audioId");
			if (!url.equals(currentUrl)) {
				// Stops the running progress thread so it does not report positions while the
				// player is reset.
				isFinished = true;
				if (mMediaPlayer == null) {
					initMediaPlayers();
				}
				mMediaPlayer.reset();
				isPrepared = false;
				this.currentUrl = url;
				this.currentPath = null;
				mMediaPlayer.setDataSource(url);
				mMediaPlayer.prepareAsync();
				isPreparing = true;
			}
		} catch (Exception e) {
			// Clearing currentUrl lets a retry with the same URL pass the comparison and load
			// again.
			currentUrl = null;
			Toast.makeText(getApplicationContext(), "请求音频文件失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	private void playLocal(Intent intent) {
		final String filePath = intent.getStringExtra("filepath");
		this.currentAudioId = intent.getExtras().getString("audioId");
		if (!filePath.equals(currentPath)) {
			isFinished = true;
			currentUrl = null;
			if (mMediaPlayer == null) {
				initMediaPlayers();
			}
			// Copying and op run off the calling thread, and the player is then reset and prepared
			// on the main thread. An existing temp file is reused without copying again.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (!TextUtils.isEmpty(filePath)) {
							// currentPath is set on the worker thread, so a second request for the
							// same file that arrives before this point copies it again.
							currentPath = filePath;
							// The temp path is derived from filePath, so each source file maps to
							// one temp copy, which is deleted as a whole in onDestroy.
							String url = ConstantUtil.getTempFilePath(filePath);
							File file = new File(url);
							if (!file.exists()) {
								// 复制到临时文件后解密再播放
								fileHandler.copyFile(filePath, url);
								code.op(url, "<MEDIA_KEY>");
							}
							Log.i("result", "url = " + url);
							final String source = url;
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									try {
										mMediaPlayer.reset();
										isPrepared = false;
										mMediaPlayer.setDataSource(source);
										mMediaPlayer.prepareAsync();
									} catch (Exception e) {
										e.printStackTrace();
										fileHandler.delete(source);
										// Clearing currentPath lets the same file be requested
										// again; the temp copy is deleted so the next attempt
										// copies it fresh.
										currentPath = null;
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						fileHandler.delete(ConstantUtil
								.getTempFilePath(filePath));
						currentPath = null;
					}
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public List<AudioSubBean> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<AudioSubBean> audioList) {
		this.audioList = audioList;
		// Replacing the list resets the shared play index to its first entry.
		BaseApplication.playIndex = 0;
	}

	private void initMediaPlayers() {
		// Releases any old player so its native resources are not leaked, then builds a new one
		// with the same listeners.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Calls listener without a null check, so setListener must be called before any
			// preparation finishes.
			public void onPrepared(MediaPlayer mp) {
				listener.getCurrentState(State.PLAY);
				isPrepared = true;
				isPreparing = false;
				listener.getDuration(mp.getDuration());
				mp.start();
				// Resumes from the saved millisecond position only when the continue setting is on
				// and a progress row exists for the item.
				if (config.isContinue()
						&& dbDao.isInProgressTable(currentAudioId)) {
					int progress = dbDao.getProgressById(currentAudioId);
					mp.seekTo(progress);
				}
				if (pth != null) {
					pth = null;
				}
				// Assigning the new thread to pth makes any older thread fail its pth == this
				// check and exit.
				pth = new ProgressThread();
				isFinished = false;
				pth.start();
			}
		});

		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onBufferProgress(percent);
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				isCompleted = true;
				listener.getCurrentState(State.STOP);
			}
		});

		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false makes MediaPlayer go on to call the completion listener, which
				// reports STOP.
				return false;
			}
		});
	}

	boolean isCompleted = false;
	/**
	 * Converts milliseconds to "mm:ss" with minutes taken modulo 60; for example, 3725000 gives
	 * secu 3725, min 2 and sec 5, which is "02:05".
	 */
	public String toTime(int times) {

		int secu = times / 1000;
		int hour = secu / 60 / 60;
		int min = secu / 60 % 60;
		int sec = secu % 60;

		return String.format("%02d:%02d", min, sec);

	}

	/**
	 * position is a percentage of the total length; for example, 25 with a duration of 200000 ms
	 * seeks to 50000 ms.
	 */
	public void seekTo(int position) {
		int total = mMediaPlayer.getDuration();
		double result = (double) position / 100;
		mMediaPlayer.seekTo((int) (total * result));
	}

	public int getCurrentDuration() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	 /**
	  * Keeps play from calling prepareAsync a second time while a preparation started by play or
	  * playOnline is still running.
	  */
	 boolean isPreparing = false;
	public void play() {
		try {
			if (mMediaPlayer == null) {
				initMediaPlayers();
			}
			// Nothing happens when audio focus is denied.
			if(requestAudioFocus()){//申请焦点成功
				if(isPrepared){
					mMediaPlayer.start();
					listener.getCurrentState(State.PLAY);
					pth = new ProgressThread();
					isFinished = false;
					pth.start();
				}else{
					if (!isPreparing) {
						try {
							mMediaPlayer.prepareAsync();
							// PLAY is reported before preparation ends; onPrepared then starts the
							// player.
							listener.getCurrentState(State.PLAY);
							isPreparing = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		// The position is saved before pausing, so switching items or a later resume can restore
		// it.
		saveCurrentProgress();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			listener.getCurrentState(State.PAUSE);
			isFinished = true;
		}
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public void next() {
	}

	public void prev() {
	}

	@Override
	public void onDestroy() {
		// The steps run in this order so the position is read, and the progress thread is
		// interrupted and joined, before the player is released. This keeps the thread from
		// calling a released player.
		saveCurrentProgress();
		isFinished = true;
		if (pth != null) {
			pth.interrupt();
			try {
				pth.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mMediaPlayer.release();
		mMediaPlayer = null;
		fileHandler.delete(ConstantUtil.getTempPath());
		mAudioManager.abandonAudioFocus(audioFocusChangeListener);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private boolean requestAudioFocus() {
		int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
		}
	};

	public void setListener(IPlayerListener listener) {
		this.listener = listener;
	}

	/** 音频播放进度回调监听 */
	public interface IPlayerListener {
		void getCurrentState(State state);
		void getDuration(int duration);
		void onBufferProgress(int progress);
		void getCurrentPosition(int currentPosition);
	}

	volatile ProgressThread pth;

	/**
	 * Polls the player once a second and sends its position to the listener, for as long as it is
	 * the current pth and isFinished is false.
	 */
	class ProgressThread extends Thread {
		@Override
		public void run() {
			while (!isFinished && pth == this) {
				try {
					listener.getCurrentPosition(mMediaPlayer
							.getCurrentPosition());
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}

	class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Pauses when audio output is about to fall back to the speaker, for example when
			// headphones are unplugged.
			if (intent.getAction().equalsIgnoreCase(
					android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				pause();
			}
		}
	}
}
