/*
 * Declares the callbacks a login screen implements so a presenter can hand back results and
 * errors. LoginPresenter calls loginResult after a successful login and showError on failure.
 */
package com.chat.login.service;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.chat.base.entity.UserInfoEntity;
import com.chat.login.entity.CountryCodeEntity;

import java.util.List;

public class LoginContract {
    public interface LoginView {
        void loginResult(UserInfoEntity userInfoEntity);

        void setCountryCode(List<CountryCodeEntity> list);

        void setRegisterCodeSuccess(int code, String msg, int exist);

        void setLoginFail(int code, String uid, String phone);

        void setSendCodeResult(int code, String msg);

        void setResetPwdResult(int code, String msg);

        /**
         * SaveKeysActivity returns null from this and from getNameEt, so callers have to allow for
         * null.
         */
        Button getVerificationCodeBtn();

        EditText getNameEt();

        Context getContext();

        void showError(String msg);

        void hideLoading();
    }
}
