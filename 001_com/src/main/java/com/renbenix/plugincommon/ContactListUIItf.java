package com.renbenix.plugincommon;

/**
 * The contact screen kept in the global map under "contactview".
 */
public interface ContactListUIItf {
	/** Repaints the list from the cached friends. */
	void changeListOnly();

	/** Reloads the user's state and the list. */
	void refreshMystatus();

	/** As refreshMystatus, without the throttle. */
	void refreshMystatusforce();
}
