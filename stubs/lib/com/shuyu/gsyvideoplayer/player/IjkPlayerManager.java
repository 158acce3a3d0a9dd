// Stand-in for GSYVideoPlayer (not served by a reachable registry): the ijkplayer manager holds the options it
// would hand to each player it creates (the ijk decoder is native and has no stand-in).
package com.shuyu.gsyvideoplayer.player;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

public class IjkPlayerManager {
    protected List<VideoOptionModel> optionModelList = new ArrayList<>();

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }
}
