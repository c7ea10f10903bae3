/*
 * Registers a new account. It collects an email, a username and a password with its confirmation.
 * It checks the username, then the password, then the confirmation, encrypts the password with DES
 * and sends the request on a background AsyncTask. onClick routes the submit button to doRegister
 * and the back arrow to the abstract goBack. A reply with status 1 is stored through
 * PreferencesUtil, login is marked as not needed, and the abstract registerSuccess hook lets the
 * host continue. At most one request task is held; starting another or destroying the view cancels
 * the earlier one.
 */
package com.bratevel.phone.fragment.person;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.RegexUtil;
import com.bratevel.phone.util.ToastUtil;

/**
 * 注册
 * 
 */
public abstract class RegisterFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private ImageView titleLeftIv;
	private TextView titleMiddleTv, titleRightTv;
	private TextView emailTv, pswTv, registerTv;
	private EditText emailEt, usernameEt, pswEt, rPswEt;

	/**
	 * Obtained in initDataBeforeView and used from the background thread of the request task.
	 */
	private LoadDataManager dataManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and assigned to rootView before delegating to
		// the base class.
		rootView = inflater.inflate(R.layout.fragment_register, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initDataBeforeView() {
		super.initDataBeforeView();

		dataManager = LoadDataManager.getInstance(act);
	}

	@Override
	protected void initRootView() {
		super.initRootView();

		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMiddleTv.setText(R.string.register);
		titleRightTv = (TextView) findViewById(R.id.title_right_tv);
		// INVISIBLE hides the right title slot but keeps its layout space.
		titleRightTv.setVisibility(View.INVISIBLE);

		emailTv = (TextView) findViewById(R.id.fr_email_tv);
		pswTv = (TextView) findViewById(R.id.fr_psw_tv);

		emailEt = (EditText) findViewById(R.id.fr_register_email_et);
		usernameEt = (EditText) findViewById(R.id.fr_register_username_et);
		pswEt = (EditText) findViewById(R.id.fr_register_password_et);
		rPswEt = (EditText) findViewById(R.id.fr_register_r_password_et);
		registerTv = (TextView) findViewById(R.id.fr_register_submit_tv);

		// Only these two views get this listener, and onClick matches exactly their two ids.
		titleLeftIv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
	}

	@Override
	protected void loadDataAfterView() {
		super.loadDataAfterView();
	}

	/**
	 * 注册成功后
	 */
	public abstract void registerSuccess();

	public abstract void goBack();

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fr_register_submit_tv) {
			doRegister();
		} else if (id == R.id.title_left_iv) {
			goBack();
		}
	}

	/**
	 * 注册
	 */
	public void doRegister() {
		// The email is passed on without any check, so an empty field still reaches the request.
		String email = emailEt.getText().toString();
		String username = usernameEt.getText().toString();
		// Checks stop at the first failure with a toast. For example, a valid username with a
		// password that fails RegexUtil.isPsw shows enter_curret_psw and sends nothing.
		if (!RegexUtil.isUserName(username)) {
			ToastUtil.show(act, R.string.enter_curret_username);
			return;
		}

		String pswStr = pswEt.getText().toString();
		if (!RegexUtil.isPsw(pswStr)) {
			ToastUtil.show(act, R.string.enter_curret_psw);
			return;
		}

		String rPswStr = rPswEt.getText().toString();
		// An empty confirmation gets its own message before the equality test, so the user sees
		// psw_ensure rather than psw_not_equal.
		if (TextUtils.isEmpty(rPswStr)) {
			ToastUtil.show(act, R.string.psw_ensure);
			return;
		}

		if (!rPswStr.equals(pswStr)) {
			ToastUtil.show(act, R.string.psw_not_equal);
			return;
		}

		// Only the encrypted form leaves this method; pswStr itself is never sent.
		String password = DES.encryptDES(pswStr);

		loginTask(email, username, password);
	}

	/**
	 * Kept so cancelTask can stop a running request; null when none is outstanding.
	 */
	private AsyncTask<Void, Void, UserBean> mLoginTask;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result is
		// handled after the view is gone.
		cancelTask();
	}

	public void cancelTask() {
		if (mLoginTask != null) {
			mLoginTask.cancel(true);
		}
		mLoginTask = null;
	}

	public void loginTask(final String email, final String username,
			final String password) {
		// Any earlier request is cancelled first, so only the newest reply is processed.
		cancelTask();
		mLoginTask = new AsyncTask<Void, Void, UserBean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Disabling the button blocks a second submit while the request runs; onCancelled
				// and onPostExecute both enable it again.
				registerTv.setClickable(false);
				showLoadProgress();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				hideLoadProgress();
				registerTv.setClickable(true);
			}

			@Override
			protected UserBean doInBackground(Void... params) {
				// The arguments go in the order username, password, email, which differs from this
				// method's own parameter order.
				return dataManager.getRegisterUserBean(username, password,
						email);
			}

			@Override
			protected void onPostExecute(UserBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				registerTv.setClickable(true);
				// A null result only restores the button, with no message. Status 1 means success,
				// and any other status shows result.error.
				if (!isCancelled() && result != null) {
					if (result.status == 1) {// 请求成功
						// The user is saved before registerSuccess, so the host can read the
						// stored user in that callback.
						PreferencesUtil.saveUserBean(getActivity(), result);
						PreferencesUtil.setNeedLogin(act, false);
						registerSuccess();
					} else {// 请求失败
						ToastUtil.show(act, result.error);
					}
				}
			}
		};
		mLoginTask.execute();
	}

}
