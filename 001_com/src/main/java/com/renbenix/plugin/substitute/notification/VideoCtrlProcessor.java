/*
 * Handles video-control commands from another user. Command 2 toggles the torch on the camera
 * returned by the host, and command 1 passes a lens switch to the listener stored under
 * "iSwitchLensProcessItf". Other commands, or a payload that parses to null, are ignored.
 */
package com.renbenix.plugin.substitute.notification;

import android.hardware.Camera;

import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class VideoCtrlProcessor implements NotificationProcessItf {
    /**
     * 切换摄像头的处理接口
     */
    public static interface LensSwitchListener {
        void switchlens();
    }

    /**
     * ctrl keeps the last parsed command. lensListener is read again from the global map on every
     * command 1, so a listener replaced there takes effect on the next switch.
     */
    VideoCtrl ctrl;
    LensSwitchListener lensListener = null;

    @Override
    public void process(String payload) {
        ctrl = JsonUtils.jsonToBean(payload, VideoCtrl.class);
        if (ctrl != null) {
            if (ctrl.getCmd() == 2) {// 开关闪光灯
                toggleFlash();
            } else if (ctrl.getCmd() == 1) {// 切换摄像头
                lensListener = (LensSwitchListener) HostInterfaceManager.getHostApplicationItf()
                        .getGlobalMap()
                        .get("iSwitchLensProcessItf");
                if (lensListener != null) {
                    lensListener.switchlens();
                }
            }
        }
    }

    /**
     * If the current mode is torch the flash is turned off; any other mode turns the torch on.
     * Exceptions are caught and ignored, and nothing happens when the host returns no camera.
     */
    private void toggleFlash() {
        Camera camera = (Camera) HostInterfaceManager.getHostApplicationItf().hostMethod("get_camera",
                null, null);
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(parameters);
            } catch (Exception e) {
            }
        }
    }
}
