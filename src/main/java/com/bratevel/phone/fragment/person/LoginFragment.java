/*
 * Collects a user name and password, encrypts the password with DES, and signs in on a background
 * AsyncTask. On success the returned user is stored in preferences, the need-login flag is cleared
 * and the subclass's loginSuccess runs; on failure the server's error is toasted. The header shows
 * either a settings icon or a back icon depending on the "isFromePerson" argument. A single click
 * listener routes taps by view id to login, register, settings or back. Registration and the
 * success step must be provided by subclasses, while settings and back do nothing unless
 * overridden.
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
import com.bratevel.phone.util.ToastUtil;

public abstract class LoginFragment extends BaseFragment {
    private LoadDataManager dataManager;
    private EditText usernameEt;
    private EditText pswEt;
    private TextView loginTv;
    private ImageView titleSettingIv;
    private ImageView titleBackIv;
    private TextView titleRightTv;
    private TextView pswTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, null);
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
        // getArguments must be non-null here; the key is read exactly as spelled, and a missing
        // key gives false, so the back icon shows.
        boolean isFromPerson = getArguments().getBoolean("isFromePerson");
        titleSettingIv = (ImageView) findViewById(R.id.fr_setting_iv);
        titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
        if (isFromPerson) {
            titleSettingIv.setVisibility(View.VISIBLE);
            titleBackIv.setVisibility(View.GONE);
        } else {
            titleSettingIv.setVisibility(View.GONE);
            titleBackIv.setVisibility(View.VISIBLE);
        }
        titleRightTv = (TextView) findViewById(R.id.fr_title_right_tv);
        usernameEt = (EditText) findViewById(R.id.fr_login_username_et);
        pswTv = (TextView) findViewById(R.id.fr_psw_tv);
        // The password label is built from a format string, with four spaces as its argument.
        pswTv.setText(getString(R.string.pass_word, "    "));
        pswEt = (EditText) findViewById(R.id.fr_login_password_et);
        loginTv = (TextView) findViewById(R.id.fr_login_submit_tv);
        MyOnclick myOnclick = new MyOnclick();
        loginTv.setOnClickListener(myOnclick);
        titleSettingIv.setOnClickListener(myOnclick);
        titleRightTv.setOnClickListener(myOnclick);
        titleBackIv.setOnClickListener(myOnclick);
    }

    @Override
    protected void loadDataAfterView() {
        super.loadDataAfterView();
    }

    /**
     * The user name is checked first, so with both fields empty only the enter-account toast
     * appears; no task starts until both fields are non-empty.
     */
    public void doLogin() {
        String username = usernameEt.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(act, R.string.enter_acount);
        } else {
            String pswStr = pswEt.getText().toString();
            if (TextUtils.isEmpty(pswStr)) {
                ToastUtil.show(act, R.string.enter_psw);
            } else {
                // Only the encrypted password is passed on to the task and the server call.
                String password = DES.encryptDES(pswStr);
                loginTask(username, password);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask();
    }

    /**
     * Nulls the field even when it was already null, so loginTask starts each new request from an
     * empty slot.
     */
    public void cancelTask() {
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }
        mLoginTask = null;
    }

    private AsyncTask<Void, Void, UserBean> mLoginTask;

    public void loginTask(final String username, final String password) {
        cancelTask();
        mLoginTask = new AsyncTask<Void, Void, UserBean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The login button stays unclickable while the request runs, which blocks a second
                // submit; onCancelled and onPostExecute both restore it.
                loginTv.setClickable(false);
                showLoadProgress();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                hideLoadProgress();
                loginTv.setClickable(true);
            }

            @Override
            protected UserBean doInBackground(Void... params) {
                return dataManager.getUserBean(username, password);
            }

            @Override
            protected void onPostExecute(UserBean result) {
                super.onPostExecute(result);
                hideLoadProgress();
                loginTv.setClickable(true);
                // Status 1 is success; a null result only re-enables the button, with no message.
                if (!isCancelled() && result != null) {
                    if (result.status == 1) {
                        PreferencesUtil.saveUserBean(getActivity(), result);
                        // The need-login flag is cleared after the user is saved and before the
                        // subclass is told of the success.
                        PreferencesUtil.setNeedLogin(act, false);
                        loginSuccess();
                    } else {
                        ToastUtil.show(act, result.error);
                    }
                }
            }
        };
        mLoginTask.execute();
    }

    public abstract void loginSuccess();

    /**
     * Empty unless a subclass overrides it.
     */
    public void showSettingFragment() {

    }

    public abstract void showRegisterFragment();

    /**
     * Empty unless a subclass overrides it.
     */
    public void goBack() {

    }

    private class MyOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fr_title_right_tv) {
                showRegisterFragment();
            } else if (id == R.id.fr_login_submit_tv) {
                doLogin();
            } else if (id == R.id.fr_setting_iv) {
                showSettingFragment();
            } else if (id == R.id.title_back_iv) {
                goBack();
            }
        }
    }
}
