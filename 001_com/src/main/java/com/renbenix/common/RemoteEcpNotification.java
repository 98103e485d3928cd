package com.renbenix.common;

import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import java.util.List;

/**
 * 1020: 设备回送的远程设置 (紧急联系人、免打扰等).
 */
public class RemoteEcpNotification extends RemoteSettingNotification {
    private Boolean hasInfrared;
    private List<EmergencyContactsInfo> listEcp;
    private int option;
    private String username;
    private NoDisturbModeInfo noDisturbModeInfo;

    public void setHasInfrared(Boolean hasInfrared) {
        this.hasInfrared = hasInfrared;
    }

    public void setListEcp(List<EmergencyContactsInfo> listEcp) {
        this.listEcp = listEcp;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNoDisturbModeInfo(NoDisturbModeInfo noDisturbModeInfo) {
        this.noDisturbModeInfo = noDisturbModeInfo;
    }

    public List<EmergencyContactsInfo> getListEcp() {
        return listEcp;
    }

    public String getUsername() {
        return username;
    }

    public NoDisturbModeInfo getNoDisturbModeInfo() {
        return noDisturbModeInfo;
    }
}
