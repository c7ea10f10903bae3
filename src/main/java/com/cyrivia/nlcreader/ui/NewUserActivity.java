/*
 * Collects a new reader's registration form, checks it locally and submits it through
 * RemoteApi.doRegPhone, then reports the server's answer in an alert. The Register button's click
 * calls register(), which reads every field and rejects empty required fields or mismatched
 * passwords. Otherwise it sends the request and names doRegPhoneCallback as the reply handler.
 * Handlers are bound by method name string, so renaming register, goback or doRegPhoneCallback
 * breaks the wiring without a compile error.
 */
package com.cyrivia.nlcreader.ui;

import android.os.Bundle;

import cn.gov.nlc.ndlib.R;

import com.androidquery.callback.AjaxStatus;
import com.cyrivia.nlcreader.api.RemoteApi;
import com.cyrivia.nlcreader.models.Result;
import com.cyrivia.nlcreader.util.ActivityUtil;

public class NewUserActivity extends NlcReadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq.id(R.id.Register).clicked(this, "register");
        aq.id(R.id.button_more_news_ornotice_back).clicked(this, "goback");
    }

    public void register() {
        String username = aq.id(R.id.username).getText().toString();
        String password = aq.id(R.id.userNewpassWord).getText().toString();
        String passwordRepeat = aq.id(R.id.userpassWordConfirm).getText()
                .toString();
        String address = aq.id(R.id.userAddress).getText().toString();
        String email = aq.id(R.id.userEmail).getText().toString();
        String realname = aq.id(R.id.userRealName).getText().toString();
        String telephone = aq.id(R.id.userPhoneNumber).getText().toString();
        String cellphone = aq.id(R.id.userCellphone).getText().toString();
        // Sends the selected item id minus one as text, so id 3 becomes "2" and id 0 becomes "-1";
        // education below is derived the same way.
        String title = aq.id(R.id.userTitleSpinner).getSpinner()
                .getSelectedItemId()
                - 1 + "";
        String zip = aq.id(R.id.userPostcode).getText().toString();
        String educational = aq.id(R.id.userEducationSpinner).getSpinner()
                .getSelectedItemId()
                - 1 + "";
        String birthday = aq.id(R.id.userBirthdate).getText().toString();
        // Sex and roam flag send the selected item's display text, while card type is looked up
        // through the cardTypeCode array.
        String sexType = aq.id(R.id.sexType).getSpinner().getSelectedItem()
                .toString();
        String roamFlag = aq.id(R.id.roamFlag).getSpinner().getSelectedItem()
                .toString();
        String cardType = aq.id(R.id.cardType).getSpinnerValue(
                R.array.cardTypeCode);

        String cardNo = aq.id(R.id.cardNo).getText().toString();
        String fax = aq.id(R.id.Fax).getText().toString();

        // Only exact empty strings fail this check, and telephone, birthday, education, title,
        // card fields and fax may be blank. The empty check runs first, so a blank repeat password
        // reports missing fields rather than a mismatch.
        if (username.equals("") || password.equals("")
                || passwordRepeat.equals("") || email.equals("")
                || sexType.equals("") || cellphone.equals("")
                || address.equals("") || zip.equals("")
                || realname.equals("") || roamFlag.equals("")) {
            ActivityUtil.alert(this, "请检查", "用户名，密码，真实姓名，性别，是否开通数字馆"
                    + "，手机号码，邮箱，通讯地址为必填项");
        } else if (!password.equals(passwordRepeat)) {
            ActivityUtil.alert(this, "请检查", "两次密码不一致！");
        } else {
            RemoteApi.doRegPhone(aq, username, password, passwordRepeat,
                    realname, educational, title, email, birthday, telephone,
                    cellphone, address, zip, sexType, roamFlag, cardType,
                    cardNo, fax, this, "doRegPhoneCallback");
        }
    }

    public void doRegPhoneCallback(String url, Result res, AjaxStatus status) {

        // A null result means no parsed reply arrived; otherwise the server's code decides between
        // success and showing its errorMsg, and the activity stays open after success.
        if (res == null) {
            ActivityUtil.alert(this, "提示", "网络请求失败");
        } else if (res.code == Result.SUCCESS) {
            ActivityUtil.alert(this, "提示", "注册成功！");
        } else {
            ActivityUtil.alert(this, "提示", res.errorMsg);
        }
    }

    @Override
    protected int getLayoutResid() {
        return R.layout.register_acticity;
    }

}
