package com.renbenix.common.c2s;

import com.renbenix.common.bean.FriendInfo;
import java.util.List;

public class FriendListResult {
    private List<FriendInfo> friendlst;

    public List<FriendInfo> getFriendlst() {
        return friendlst;
    }
}
