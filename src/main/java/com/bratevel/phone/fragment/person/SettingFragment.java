/*
 * Settings screen. It shows the cache size and app version, clears the cache after confirmation,
 * runs a version check, and opens the rating and about pages through abstract hooks. It also binds
 * or unbinds Sina and Tencent accounts through the social SDK's UMSocialService. Each account's
 * TextView text doubles as its state. While it reads the login string, a tap starts OAuth;
 * otherwise a tap asks for confirmation and revokes the authorization. A successful OAuth leads to
 * getUserData, which writes the screen name into that TextView, and deleteData writes the login
 * string back.
 */
package com.bratevel.phone.fragment.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.common.handler.FileHandler;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.DirectoryUtil;
import com.bratevel.phone.util.PopupWindowUtilt;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.version.VersionUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

public abstract class SettingFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private ImageView titleLeftIv;
	private TextView titleMiddleTv;

	private TextView sinaTv, tencentTv;
	private View directoryLl, clearLl, pingfenLl, aboutUsLl, versionLl;
	private TextView cacheTv, versionTv;

	/**
	 * Created in initDataBeforeView and used for OAuth verification, platform info and revoking
	 * authorization.
	 */
	private UMSocialService mController;
	/**
	 * Shows a loading popup around the platform-info and revoke calls.
	 */
	private PopupWindowUtilt pwdDialog;

	private FileHandler fileHandler;
	private String cachePath;

	/**
	 * Confirmation dialogs; each guarded action runs only from its okClick callback.
	 */
	private PublicDialogUtil dialogUtil;
	
	private DirectoryUtil directoryUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();

		pwdDialog = new PopupWindowUtilt(act);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		dialogUtil = new PublicDialogUtil(act);

		fileHandler = new FileHandler();
		
		directoryUtil = new DirectoryUtil(act);
	}

	@Override
	protected void initRootView() {
		super.initRootView();

		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(R.string.setting);

		sinaTv = (TextView) findViewById(R.id.fr_sina_login_tv);
		tencentTv = (TextView) findViewById(R.id.fr_tencent_login_tv);

		directoryLl = findViewById(R.id.fr_setting_directory_ll);
		// The directory row is hidden with GONE yet still gets a listener, so its click can only
		// happen if it is made visible again.
		directoryLl.setVisibility(View.GONE);
		clearLl = findViewById(R.id.fr_clear_cache_ll);
		cacheTv = (TextView) findViewById(R.id.fr_cache_tv);

		pingfenLl = findViewById(R.id.fr_setting_pingfen_ll);
		aboutUsLl = findViewById(R.id.fr_setting_about_us_ll);
		versionLl = findViewById(R.id.fr_setting_version_ll);
		versionTv = (TextView) findViewById(R.id.fr_setting_version_tv);

		titleLeftIv.setOnClickListener(this);
		sinaTv.setOnClickListener(this);
		tencentTv.setOnClickListener(this);
		directoryLl.setOnClickListener(this);
		clearLl.setOnClickListener(this);
		pingfenLl.setOnClickListener(this);
		aboutUsLl.setOnClickListener(this);
		versionLl.setOnClickListener(this);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
		cachePath = ConstantUtil.getCachePath();
		// getCache needs cachePath set on the line above and cacheTv assigned by initRootView.
		getCache();
		
		getCurrentVersion();
	}

	/**
	 * 获取缓存大小
	 */
	private void getCache() {
		// The formatted size string from FileHandler is shown as is.
		String fileSize = fileHandler.fofmetFileSize(cachePath);
		cacheTv.setText(fileSize);
	}

	public abstract void goBack();

	public abstract void openPingfenFragment();

	public abstract void openAboutUsFragment();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			goBack();
		} else if (id == R.id.fr_sina_login_tv) {
			// The label text is the binding state: equal to the login string means the account is
			// not bound.
			if (sinaTv.getText().equals(getString(R.string.login))) {
				doLogin(SHARE_MEDIA.SINA);
			} else {
				dialogUtil.showDialog(getString(R.string.sina_loginout),
						new PublicDialogUtil.OkClick() {

							@Override
							public void okClick() {
								deleteData(SHARE_MEDIA.SINA);
							}
						});
			}
		} else if (id == R.id.fr_tencent_login_tv) {
			if (tencentTv.getText().equals(getString(R.string.login))) {
				doLogin(SHARE_MEDIA.TENCENT);
			} else {
				dialogUtil.showDialog(getString(R.string.tencent_loginout),
						new PublicDialogUtil.OkClick() {

							@Override
							public void okClick() {
								deleteData(SHARE_MEDIA.TENCENT);
							}
						});
			}
		} else if (id == R.id.fr_clear_cache_ll) {
			dialogUtil.showDialog(getString(R.string.ensure_clear_cache),
					new PublicDialogUtil.OkClick() {

						@Override
						public void okClick() {
							// The size is read again after deletion so the label shows what
							// remains.
							fileHandler.delete(cachePath);
							getCache();
						}
					});
		} else if (id == R.id.fr_setting_directory_ll) {
			directoryUtil.showDialog();
		} else if (id == R.id.fr_setting_pingfen_ll) {
			openPingfenFragment();
		} else if (id == R.id.fr_setting_about_us_ll) {
			openAboutUsFragment();
		} else if (id == R.id.fr_setting_version_ll) {
			VersionUtil.checkVersion(act, true);
		}
	}

	/**
	 * 获取当前版本
	 */
	private void getCurrentVersion() {
		String versionName = CommonBaseUtil.getVersionName(act);
		// Appending an empty string turns a null version name into the text "null" instead of
		// passing null.
		versionTv.setText(versionName + "");
	}

	/**
	 * 登录
	 */
	private void doLogin(final SHARE_MEDIA e) {
		// onStart, onError and onCancel are empty, so errors and cancellations leave the label
		// unchanged with no message.
		mController.doOauthVerify(getActivity(), e, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Authorization counts as successful only when the returned bundle has a non-empty
				// "uid"; otherwise a toast is shown.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					getUserData(platform);
				} else {
					Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	/**
	 * 获取授权用户资料
	 */
	private void getUserData(final SHARE_MEDIA e) {
		mController.getPlatformInfo(getActivity(), e, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
				// The popup is shown when the fetch starts and hidden first thing in onComplete,
				// whatever the status.
				pwdDialog.showLoadingPw();
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onComplete(int status, Map<String, Object> info) {
				pwdDialog.hideLoadingPw();
				// Only status 200 with a non-null map counts as success; anything else resets the
				// label to the login string.
				if (status == 200 && info != null) {
					// String concatenation yields "null" when the map has no screen_name.
					String name = info.get("screen_name") + "";
					if (e == SHARE_MEDIA.SINA) {
						sinaTv.setText(name);
					} else {
						tencentTv.setText(name);
					}

					// Every returned key and value is written to the debug log under tag "ww", one
					// pair per line.
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						sb.append(key + "=" + info.get(key).toString()
								+ "\r\n");
					}

					Log.d("ww", sb.toString());
				} else {
					Log.d("ww", "发生错误：" + status);
					if (e == SHARE_MEDIA.SINA) {
						sinaTv.setText(R.string.login);
					} else {
						tencentTv.setText(R.string.login);
					}
				}
			}
		});
	}

	/**
	 * Revokes the stored authorization for the given platform. On status 200 the label returns to
	 * the login string, so the next tap starts OAuth again; on any other status a toast is shown.
	 */
	private void deleteData(final SHARE_MEDIA e) {
		mController.deleteOauth(act, e, new SocializeListeners.SocializeClientListener() {

			@Override
			public void onStart() {
				pwdDialog.showLoadingPw();
			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {
				pwdDialog.hideLoadingPw();
				if (status == 200) {// 注销成功
					if (e == SHARE_MEDIA.SINA) {
						sinaTv.setText(R.string.login);
					} else {
						tencentTv.setText(R.string.login);
					}
				} else {// 注销失败
					Toast.makeText(act, "注销失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		// Only delegates to the base class.
		super.onDetach();
	}
}
