/*
 * Configures a GSY ijk player manager for quick startup: the constructor runs the parent
 * constructor, then installs a fixed list of format, player and codec options built by a static
 * helper.
 */
package com.chat.base.player;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WKIjkPlayerManager extends IjkPlayerManager {

    public WKIjkPlayerManager() {
        super();
        // Set only after super() returns, so this list is the one the manager holds, and each new
        // manager gets its own freshly built list.
        setOptionModelList(buildFastStartOptions());
    }

    /**
     * Builds a new list on every call, ordered by category: format probing options first, then
     * player buffering options, then one codec option.
     */
    private static List<VideoOptionModel> buildFastStartOptions() {
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1));
        list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48));
        return list;
    }
}
