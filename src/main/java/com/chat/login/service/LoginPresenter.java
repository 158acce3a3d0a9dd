/*
 * Sends login and profile requests through LoginService using the inherited request helper, and
 * writes successful results into WKConfig before reporting back. loginnostr puts its four
 * arguments into a JSON body, stores the returned user info, then calls the view's loginResult, or
 * showError with the server message on failure. updateName stores the name locally only on success
 * and forwards both outcomes to the caller's listener, without touching the view.
 */
package com.chat.login.service;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.IRequestResultListener;

/**
 * 登录：Nostr 公钥 + 用服务端公钥加密的签名时间换取登录 token。
 */
public class LoginPresenter extends WKBaseModel {
    private final LoginContract.LoginView view;

    public LoginPresenter(LoginContract.LoginView view) {
        this.view = view;
    }

    public void loginnostr(String pubKeyHex, String signTime, String enc, String flag) {
        JSONObject body = new JSONObject();
        body.put("pub_key", pubKeyHex);
        body.put("sign_time", signTime);
        body.put("enc", enc);
        body.put("flag", flag);
        request(createService(LoginService.class).loginNostr(body), new IRequestResultListener<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity result) {
                // Saved first, so code run from loginResult, such as the name update in
                // SaveKeysActivity, starts after the user info is stored.
                WKConfig.getInstance().saveUserInfo(result);
                view.loginResult(result);
            }

            @Override
            public void onFail(int code, String msg) {
                view.showError(msg);
            }
        });
    }

    public void updateName(String name, IRequestResultListener<JSONObject> listener) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        request(createService(LoginService.class).updateName(body), new IRequestResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                WKConfig.getInstance().setUserName(name);
                listener.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onFail(code, msg);
            }
        });
    }
}
