package com.renbenix.obtenix.update;

/**
 * Told by UpdateManager when no update will be installed.
 */
public interface IUpdataCallBack {
	void notUpdata();
}
