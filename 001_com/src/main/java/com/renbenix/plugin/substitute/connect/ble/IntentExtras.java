package com.renbenix.plugin.substitute.connect.ble;

/** Extra keys of the intents BleConnectManager hands to BleController. */
public class IntentExtras {
	/** MAC address of the board to connect to. */
	public static final String DEVICE_ADDRESS = "device_address";
}
