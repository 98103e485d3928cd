package com.renbenix.plugincommon;

/**
 * Handles one notify type; gets the notification as JSON.
 */
public interface NotificationProcessItf {
	void process(String content);
}
