/*
 * In-memory channel cache that builds a bare WKChannel the first time an id and type are asked for
 * and returns that same object afterwards.
 */
package com.lorvevan.wukongim.manager;

import com.lorvevan.wukongim.entity.WKChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 频道资料缓存
 */
public class ChannelManager {
    private final Map<String, WKChannel> channels = new ConcurrentHashMap<>();

    public WKChannel getChannel(String channelID, byte channelType) {
        // The key joins type and id, e.g. type 1 and id abc give "1_abc".
        return channels.computeIfAbsent(channelType + "_" + channelID, key -> new WKChannel(channelID, channelType));
    }
}
