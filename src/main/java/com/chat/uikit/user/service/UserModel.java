/*
 * Singleton that sends the online-status request through WKBaseModel.request and turns its success
 * or failure into one IOnlineUser callback carrying a code, a message and a list.
 */
package com.chat.uikit.user.service;

import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;
import com.chat.uikit.enity.OnlineUser;

import java.util.List;

/**
 * 用户相关请求。
 */
public class UserModel extends WKBaseModel {
    private UserModel() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class Holder {
        private static final UserModel INSTANCE = new UserModel();
    }

    public static UserModel getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 查询用户在线状态
     */
    public void getOnlineUsers(List<String> uids, IOnlineUser iOnlineUser) {
        request(createService(UserService.class).getOnlineUsers(uids), new IRequestResultListener<List<OnlineUser>>() {
            @Override
            public void onSuccess(List<OnlineUser> result) {
                // Success is reported as code 200 with an empty message.
                iOnlineUser.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures pass the code and message on with a null list, so callers check the
                // code before using the list.
                iOnlineUser.onResult(code, msg, null);
            }
        });
    }

    public interface IOnlineUser {
        void onResult(int code, String msg, List<OnlineUser> list);
    }
}
