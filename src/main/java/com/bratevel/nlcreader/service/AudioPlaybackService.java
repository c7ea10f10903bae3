/*
 * Plays audio in a service that activities both start with action intents and bind to through
 * MyBinder. onStartCommand sends each action to play, pause, or one of two load paths: streaming a
 * URL, or copying a local file into a temp cache and playing the copy. Loading resets the one
 * shared MediaPlayer and prepares it asynchronously. onPrepared then starts playback, can seek to
 * a position saved per audio id in the database, and starts a ProgressThread that reports the
 * position to the single IPlayerListener once a second. The player callbacks call listener without
 * a null check, so setListener must be called before playback begins.
 */
package com.bratevel.nlcreader.service;

import android.app.Notification;
import android.app.NotificationManager;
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
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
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

public class AudioPlaybackService extends Service
{
	public final static String ACTION_URL = "com.bratevel.action.URL";
	public final static String ACTION_LOCAL = "com.bratevel.action.LOCAL";
	public final static String ACTION_PLAY = "com.bratevel.action.PLAY";
	public final static String ACTION_PAUSE = "com.bratevel.action.PAUSE";
	public final static String ACTION_STOP = "com.bratevel.action.STOP";
	public final static String ACTION_NEXT = "com.bratevel.action.SKIP";
	public final static String ACTION_PRVE = "com.bratevel.action.REWIND";
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private IPlayerListener listener;
	private ConfigManager config;
	private String currentUrl;
	private String currentPath;
	private String currentAudioId;
	private AudioManager mAudioManager;
	private boolean isPrepared = false;
	/**
	 * Read by the ProgressThread loop on its own thread; setting it to true stops the current
	 * progress reporting.
	 */
	private volatile boolean isFinished = false;
	private State currentState = State.STOP;
	private int currentProgress = 0;
	private DBHandlerDao dbDao;
	private FileHandler fileHandler;

	private List<AudioSubBean> audioList;
	private MusicIntentReceiver receiver;

	public final MyBinder mBinder = new MyBinder();

	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
		}
	};

	/**
	 * 播放状态
	 * 
	 * 
	 */
	public static enum State
	{
		STOP, PLAY, PAUSE, PREPAREING, PREPARED;
	}

	/**
	 * 播放器接口
	 * 
	 */
	public interface IPlayerListener
	{
		public void getDuration(int duration);

		public void getCurrentState(State state);

		public void getCurrentPosition(int duration);

		public void onBufferProgress(int progress);
	}

	public AudioPlaybackService()
	{
	}

	public AudioPlaybackService(Context mContext)
	{
		this.mContext = mContext;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		// Only PLAY and URL are checked against the wifi-only setting. Every other action, or any
		// action when the setting is off, goes to the second dispatch below.
		if ((action.equals(ACTION_PLAY) || action.equals(ACTION_URL))
				&& config.isWifiOnly())
		{
			if (!CommonBaseUtil.isWifiConnected(getApplicationContext()))
			{
				Toast.makeText(getApplicationContext(),
						"当前网络环境不是wifi，将不播放", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (action.equals(ACTION_PLAY))
				{
					play();
				}
				else if (action.equals(ACTION_PAUSE))
				{
					pause();
				}
				else if (action.equals(ACTION_STOP))
				{
					stop();
				}
				else if (action.equals(ACTION_NEXT))
				{
					next();
				}
				else if (action.equals(ACTION_PRVE))
				{
					prev();
				}
				else if (action.equals(ACTION_URL))
				{
					// The previous audio's position is saved here, before playOnline overwrites
					// currentAudioId with the new id.
					saveCurrentProgress();
					playOnline(intent);
				}
				else if (action.equals(ACTION_LOCAL))
				{
					saveCurrentProgress();
					playLocal(intent);
				}
			}
		}
		else
		{
			if (action.equals(ACTION_PLAY))
			{
				play();
			}
			else if (action.equals(ACTION_PAUSE))
			{
				pause();
			}
			else if (action.equals(ACTION_STOP))
			{
				stop();
			}
			else if (action.equals(ACTION_NEXT))
			{
				next();
			}
			else if (action.equals(ACTION_PRVE))
			{
				prev();
			}
			else if (action.equals(ACTION_URL))
			{
				saveCurrentProgress();
				playOnline(intent);
			}
			else if (action.equals(ACTION_LOCAL))
			{
				saveCurrentProgress();
				playLocal(intent);
			}
		}
		
		// START_NOT_STICKY tells the system not to recreate the service after it is killed unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	// 保存当前的播放进度
	private void saveCurrentProgress()
	{
		// Nothing is saved when no audio has been loaded yet. Otherwise the existing row for the
		// id is updated or a new one is inserted. Because the position is read from mMediaPlayer,
		// this must run before the player is released.
		if (!TextUtils.isEmpty(currentAudioId))
		{
			if (dbDao.isInProgressTable(currentAudioId))
			{
				dbDao.updateProgress(currentAudioId,
						mMediaPlayer.getCurrentPosition());
			}
			else
			{
				dbDao.insertProgress(currentAudioId,
						mMediaPlayer.getCurrentPosition());
			}
		}
	}

	private void stop()
	{
	}

	AndroidCode code;

	private void playOnline(final Intent intent)
	{
		try
		{
			String url = intent.getExtras().getString("url");
			// currentAudioId is replaced even when the URL matches and the method returns early.
			currentAudioId = intent.getExtras().getString("audioId");
			// 如果url相同，不重新加载
			if (url.equals(currentUrl))
			{
				return;
			}
			// Stops the running progress thread before the player is reset; onPrepared sets the
			// flag back to false.
			isFinished = true;
			if (mMediaPlayer == null)
			{
				initMediaPlayers();
			}
			// setDataSource is accepted only in the idle state, so the player is reset first.
			mMediaPlayer.reset();
			isPrepared = false;
			currentUrl = url;
			currentPath = null;
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
			isPreparing = true;
		}
		catch (Exception e)
		{
			// Clearing the URL lets a retry with the same URL reload instead of being skipped as
			// already playing.
			currentUrl = null;
			Toast.makeText(getApplicationContext(), "请求音频文件失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void playLocal(final Intent intent)
	{
		final String filePath = intent.getStringExtra("filepath");
		currentAudioId = intent.getExtras().getString("audioId");
		// 如果路径相同，不重新加载
		if (filePath.equals(currentPath))
		{
			return;
		}
		currentUrl = null;
		isFinished = true;
		if (mMediaPlayer == null)
		{
			initMediaPlayers();
		}
		// Copying and decrypting run off the calling thread, and the player is then reset and
		// prepared on the main thread. An existing cache file is reused without copying again.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (!TextUtils.isEmpty(filePath))
					{
						// currentPath is set on this worker thread, so the same-path check only
						// skips a request once the file has actually been claimed here.
						currentPath = filePath;
						String url = ConstantUtil.getTempFilePath(filePath);
						// 把文件拷贝到音频缓存目录中
						File file = new File(url);
						if (!file.exists())
						{
							String tempPath = ConstantUtil.getTempPath();
							tempPath += File.separator;
							File fileDir = new File(tempPath);
							if (!fileDir.exists())
							{
								fileDir.mkdirs();
							}
							long time = System.currentTimeMillis();
							fileHandler.copyFile(filePath, url);
							time = System.currentTimeMillis();
							// 解密缓存中的音频文件
							code.op(url, "YOUR_AUDIO_KEY");
						}
						final String source = url;
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									mMediaPlayer.reset();
									isPrepared = false;
									mMediaPlayer.setDataSource(source);
									mMediaPlayer.prepareAsync();
									isPreparing = true;
								}
								catch (Exception e)
								{
									e.printStackTrace();
									// Deleting the cached copy makes the next request copy the
									// file again rather than reuse one that failed to load.
									// Clearing currentPath keeps the same path from being skipped.
									fileHandler.delete(source);
									currentPath = null;
								}
							}
						});
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					fileHandler.delete(ConstantUtil.getTempFilePath(filePath));
					currentPath = null;
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public List<AudioSubBean> getAudioList()
	{
		return audioList;
	}

	public void setAudioList(List<AudioSubBean> audioList)
	{
		this.audioList = audioList;
		BaseApplication.playIndex = 0;
	}

	private void initMediaPlayers()
	{
		// 释放资源
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// 初始化
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The partial wake lock keeps the CPU running during playback. It needs mContext, which
		// onCreate assigns before calling this method.
		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				listener.getCurrentState(State.PLAY);
				isPrepared = true;
				isPreparing = false;
				listener.getDuration(mp.getDuration());
				mp.start();
				// Resumes from the saved millisecond position only when the continue setting is on
				// and the id already has a progress row.
				if (config.isContinue()
						&& dbDao.isInProgressTable(currentAudioId))
				{
					int progress = dbDao.getProgressById(currentAudioId);
					mp.seekTo(progress);
				}
				if (pth != null)
				{
					pth = null;
				}
				// Assigning a new thread makes the old one's loop condition pth == this false, so
				// any earlier thread exits. isFinished is cleared only after the new thread is in
				// place.
				pth = new ProgressThread();
				isFinished = false;
				pth.start();
			}
		});

		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
		{
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				listener.onBufferProgress(percent);
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				/*************** 播放结束 *****/
				isCompleted = true;
				listener.getCurrentState(State.STOP);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Returning false marks the error as unhandled, which makes MediaPlayer call the
				// completion listener.
				return false;
			}
		});
	}

	/**
	 * 按百分比跳转到音频的对应位置
	 * 
	 * @param progress 百分比
	 */
	public void seekTo(int progress)
	{
		// The percentage is scaled to milliseconds. For example, progress 25 on a 200000 ms track
		// seeks to 200000 * 0.25 = 50000 ms.
		int total = mMediaPlayer.getDuration();
		double result = (double) progress / 100;
		mMediaPlayer.seekTo((int) (total * result));
	}

	/**
	 * 返回当前播放的进度
	 */
	public int getCurrentDuration()
	{
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying()
	{
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	public void play()
	{
		try
		{
			if (mMediaPlayer == null)
			{
				initMediaPlayers();
			}
			// Playback starts or prepares only when permanent music-stream focus is granted;
			// otherwise the call does nothing.
			if (requestAudioFocus())
			{
				// A prepared player starts at once. An unprepared one is prepared unless a
				// prepareAsync is already pending, because calling it twice throws, and onPrepared
				// then starts playback.
				if (isPrepared)
				{
					mMediaPlayer.start();
					listener.getCurrentState(State.PLAY);
					pth = new ProgressThread();
					isFinished = false;
					pth.start();
				}
				else
				{
					if (!isPreparing)
					{
						try
						{
							mMediaPlayer.prepareAsync();
							listener.getCurrentState(State.PLAY);
							isPreparing = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void pause()
	{
		// Progress is saved before pausing, so the stored position is the one at the moment of the
		// pause. Setting isFinished ends the progress thread.
		saveCurrentProgress();
		if (mMediaPlayer != null)
		{
			mMediaPlayer.pause();
			listener.getCurrentState(State.PAUSE);
			isFinished = true;
		}
	}

	public boolean isPrepared()
	{
		return isPrepared;
	}

	public void next()
	{
	}

	public void prev()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// mContext must be set before initMediaPlayers, which passes it to setWakeMode.
		mContext = getApplicationContext();
		config = new ConfigManager(mContext);
		code = AndroidCode.getInstance();
		dbDao = DBHandlerDao.getInstance(mContext);
		fileHandler = new FileHandler();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		initMediaPlayers();

		// 注册有线耳机等广播通知
		receiver = new MusicIntentReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(receiver, localIntentFilter);
	}

	@Override
	public void onDestroy()
	{
		// Progress is saved first because it reads the player's position, which is no longer
		// available once release runs.
		saveCurrentProgress();
		isFinished = true;
		mAudioManager.abandonAudioFocus(audioFocusChangeListener);
		mMediaPlayer.release();
		mMediaPlayer = null;
		// 删除缓存子目录中的文件
		fileHandler.delete(ConstantUtil.getTempPath());
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class MyBinder extends Binder
	{
		public AudioPlaybackService getService()
		{
			return AudioPlaybackService.this;
		}
	}

	private boolean requestAudioFocus()
	{
		int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}

	public void setListener(IPlayerListener listener)
	{
		this.listener = listener;
	}

	volatile ProgressThread pth;
	boolean isCompleted = false;
	boolean isPreparing = false;

	class ProgressThread extends Thread
	{
		public void run()
		{
			// The loop exits when isFinished is set or when another thread has replaced it in pth.
			// A thread interrupted during its sleep keeps looping.
			while (!isFinished && pth == this)
			{
				try
				{
					listener.getCurrentPosition(mMediaPlayer
							.getCurrentPosition());
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}
	}

	// 毫秒转换成分秒

	public String toTime(int time)
	{
		// Converts milliseconds to minutes and seconds within the hour. For example, 3725000 ms
		// gives second 3725, mint (3725 % 3600) / 60 = 2, sec 125 % 60 = 5, and the result
		// "02:05".
		int second = time / 1000;
		int hours = second / 3600;
		int mint = (second % 3600) / 60;
		int sec = (second % 3600) % 60;

		return String.format("%1$02d:%2$02d", mint, sec);
	}

	/***************** 状态栏通知 ************************/
	private void notifyNotification()
	{
	}

	private void createNotification(int nId, int drawableId, String title,
			String context)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(drawableId).setContentTitle(title)
				.setContentText(context);
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = mBuilder.build();
		// Shows the built notification and moves the service to the foreground under id nId.
		startForeground(nId, notification);
	}

	/*************************** 后台播放,监听广播接收者 *****************************/

	class MusicIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to switch to the
			// speaker, for example when headphones are unplugged, so playback is paused.
			if (intent.getAction().equalsIgnoreCase(
					android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY))
			{
				pause();
			}
		}
	}
}
