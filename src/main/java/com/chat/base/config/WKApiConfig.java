package com.chat.base.config;

/**
 * 服务端地址。默认值为线上地址；启动器与测试把它们指向本机的替身服务。
 */
public class WKApiConfig {
    /** REST API 根地址，以 / 结尾。 */
    public static String baseUrl = "https://api.example/v1/";
    /** 网页（用户协议、隐私政策）根地址，以 / 结尾。 */
    public static String baseWebUrl = "https://api.example/web/";
    /** IM 服务器地址 host:port。 */
    public static String imAddress = "api.example:5100";
    /** EVM 钱包节点根地址，以 / 结尾；为空时内置网络直连代码里的公共 RPC、Alchemy 与价格接口。 */
    public static String evmNodeUrl = "";

    /** 头像地址；channelType 1 为个人。 */
    public static String getShowAvatar(String channelID, byte channelType) {
        return baseUrl + "users/" + channelID + "/avatar";
    }

    /** 服务端返回的文件路径转为可显示的地址；已是完整地址时原样返回。 */
    public static String getShowUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }
}
