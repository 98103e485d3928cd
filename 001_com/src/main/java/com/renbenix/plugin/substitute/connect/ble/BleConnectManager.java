/*
 * Keeps one process-wide BLE link manager in the host's global map. It wraps a BleController and
 * turns its connection and bonding callbacks into status messages for a StatusListener and into
 * reconnect attempts. Construction reads the saved device MAC and, if one exists, starts
 * autoReconnect. That path goes through reconnectBle and openBleAndConnect, which switch the
 * adapter on from a worker thread and then call connectDevice on the main looper. Two counters,
 * reconnectSeq and closeSeq, tag delayed messages, so a 5-second retry or a 30-second connect
 * timeout runs only if no later event has bumped its counter.
 */
package com.renbenix.plugin.substitute.connect.ble;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renbenix.plugin.substitute.bluetooth.connection.StatusListener;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.common.MessageReadCommon;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

public class BleConnectManager {
	/**
	 * Public so FirmwareCommands and the callbacks can reach the controller through getInstance();
	 * initBle creates it only if it is still null.
	 */
	public BleController bleController;
	private String logTag = "sub";
	private StatusListener stateListener = null;

	private Handler msgHandler;
	private Handler reconnectHandler;
	private Handler emergencyHandler;
	private Handler closeHandler;
	/**
	 * Checked by FirmwareCommands.sendBytes: while this is true, every write is refused and
	 * reported as false.
	 */
	public boolean writeBlocked = false;
	/**
	 * Cleared, after the controller is told onReconnectFinished, when a connect starts
	 * (onConnecting) or fails (onConnectionFailed); nothing in this class sets it to true.
	 */
	public boolean reconnecting = false;
	/**
	 * Counts connectDevice calls since the last onConnecting; reconnectBle uses a non-zero count
	 * to decide whether to cycle the adapter off first.
	 */
	private int connectAttempts = 0;
	/**
	 * Used as Message.what for delayed messages: the handlers act only when msg.what equals the
	 * current value, so bumping a counter makes the pending retry (reconnectSeq) or connect
	 * timeout (closeSeq) stale.
	 */
	int reconnectSeq = 0;
	int closeSeq = 0;

	public BleConnectManager() {
		initBle();
	}

	/**
	 * Looks the instance up under "XJBConnectManager" in the host's global map and creates and
	 * stores one on a miss, so after destroy() removes the entry the next call builds a fresh
	 * manager.
	 */
	public static BleConnectManager getInstance() {
		BleConnectManager instance = (BleConnectManager) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("XJBConnectManager");
		if (instance == null) {
			instance = new BleConnectManager();
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("XJBConnectManager", instance);
			HostInterfaceManager.getHostApplicationItf().addlog("init XJBConnectManager");
		}
		return instance;
	}

	public void setStateListener(StatusListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Stores the handler and also hands it to MessageReadCommon, which receives the incoming bytes
	 * from initReadListener.
	 */
	public void setMsgHandler2(Handler handler) {
		this.msgHandler = handler;
		MessageReadCommon.getInst().setMsgHandler(handler);
	}

	private void initBle() {
		if (bleController == null) {
			bleController = new BleController(HostInterfaceManager.getHostApplicationItf().getApplication());
		}
		// Without an adapter no listeners are registered and no reconnect is tried, so the manager
		// stays inert.
		if (!bleController.isAdapterPresent()) {
			HostInterfaceManager.getHostApplicationItf().addlog("ble not support");
		} else {
			// Read before the listeners are set up; a saved non-empty MAC triggers an immediate
			// autoReconnect at the end of initialisation.
			String lastMac = PreferenceUtil.getInstance().getBluetoothMac();
			initReadListener();
			bleController.setDeviceListener(new BleController.BleStateListener() {
				@Override
				public void onConnectionLost(String deviceName) {
					HostInterfaceManager.getHostApplicationItf().addlog("ble disconnected!");
					if (stateListener != null && !isCallActive()) {
						stateListener.refreshView();
						stateListener.resetView();
					}
					// Reconnects at once rather than after the 5-second delay; the closeSeq bump
					// after it cancels any pending 30-second connect timeout.
					autoReconnect();
					closeSeq++;
				}

				@Override
				public void onConnectionFailed(String deviceName) {
					HostInterfaceManager.getHostApplicationItf().addlog("onDeviceConnectionFailed");
					// With the "noble" preference at "1", the link is just dropped and no retry is
					// scheduled; the pairing callbacks use the same branch.
					if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
						bleController.disconnect();
						closeSeq++;
					} else {
						if (stateListener != null && !isCallActive()) {
							stateListener.showOffline();
							stateListener.showMessage(StringResolver.getString(R.string.conn_)
									+ HostMethodUtils.get_app_name()
									+ "");
						}
						bleController.disconnect();
						// Queues a retry 5 seconds later; a later autoReconnect or
						// scheduleReconnect call bumps reconnectSeq and supersedes it.
						scheduleReconnect();
						if (reconnecting) {
							BleConnectManager.getInstance().bleController.onReconnectFinished();
							reconnecting = false;
						}
						closeSeq++;
					}

				}

				@Override
				public void onConnecting(String deviceName, String deviceAddr) {
					HostInterfaceManager.getHostApplicationItf().addlog("onDeviceConnected");

					// A connection came up, so reconnectBle will not treat the next reconnect as a
					// repeat attempt and will not cycle the adapter.
					connectAttempts = 0;

					if (stateListener != null && !isCallActive()) {
						stateListener.refreshView();
						stateListener.showMessage(StringResolver.getString(R.string.checking)
								+ HostMethodUtils.get_app_name()
								+ StringResolver.getString(R.string.mainframe));
					}
					// Asks the device for its serial number at once and sets isFirstGetSN in the
					// global map for the code that handles the reply.
					FirmwareCommands.sendAskSerialCmd();
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN", true);
					if (reconnecting) {
						BleConnectManager.getInstance().bleController.onReconnectFinished();
						reconnecting = false;
					}
					// Invalidates the 30-second timeout armed by connectDevice, so the connect in
					// progress is not closed.
					closeSeq++;
				}

				@Override
				public void onUnbonded(String deviceName) {
					HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairFailed");
					if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
						bleController.disconnect();
						closeSeq++;
					} else {
						if (stateListener != null && !isCallActive()) {
							stateListener.refreshView();
							stateListener.resetView();
							// judgeFunction("") only picks the pairing or the connecting wording
							// of the same retry message.
							if (!CommonUtils.judgeFunction("")) {
								stateListener.showMessage(StringResolver.getString(R.string.pair)
										+ HostMethodUtils.get_app_name()
										+ StringResolver.getString(R.string.failed_five_seconds_again));
							} else {
								stateListener.showMessage(StringResolver.getString(R.string.conn_)
										+ HostMethodUtils.get_app_name()
										+ StringResolver.getString(R.string.failed_five_seconds_again));
							}
						}

						bleController.disconnect();
						scheduleReconnect();
						closeSeq++;
					}

				}

				@Override
				public void onBonded() {
					HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairSuccess");
					if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
						bleController.disconnect();
						closeSeq++;
					} else {
						if (stateListener != null && !isCallActive()) {
							if (!CommonUtils.judgeFunction("")) {
								stateListener.showMessage(StringResolver.getString(R.string.pair)
										+ HostMethodUtils.get_app_name()
										+ StringResolver.getString(R.string.success));
							}
							stateListener.showMessage(StringResolver.getString(R.string.conn_) + HostMethodUtils.get_app_name() + "");
						}
					}

				}

				@Override
				public void onBonding() {
					HostInterfaceManager.getHostApplicationItf().addlog("onDevicePairing");
					if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
						bleController.disconnect();
						closeSeq++;
					} else {
						if (stateListener != null && !isCallActive()) {
							if (!CommonUtils.judgeFunction("")) {
								stateListener.showMessage(StringResolver.getString(R.string.pair)
										+ HostMethodUtils.get_app_name() + "");
							} else {
								stateListener.showMessage(StringResolver.getString(R.string.conn_)
										+ HostMethodUtils.get_app_name() + "");
							}
							stateListener.showOffline();
						}
					}
				}
			});
			if (lastMac != null && !lastMac.equals("")) {
				autoReconnect();
			}
		}
	}

	private void initReadListener() {
		bleController.setDataListener(new BleController.BleDataListener() {
			@Override
			public void onDataReceived(byte[] data, String deviceName) {
				// Each received packet is passed unchanged to MessageReadCommon.readMsg.
				MessageReadCommon.getInst().readMsg(data, 0);
			}
		});
	}

	/**
	 * True while FragmentSwitcher shows the "call_in" or "call_out" screen; the connection
	 * callbacks skip their status updates then.
	 */
	private boolean isCallActive() {
		return FragmentSwitcher.getInstance().currentTag != null &&
				(FragmentSwitcher.getInstance().currentTag.equals("call_in") ||
						FragmentSwitcher.getInstance().currentTag.equals("call_out"));

	}

	public void setEmergencyHandler2(Handler handler) {
		this.emergencyHandler = handler;
		MessageReadCommon.getInst().setEmergencyHandler(handler);
	}

	public void clearEmergencyHandler() {
		this.emergencyHandler = null;
		MessageReadCommon.getInst().setEmergencyHandler(null);
	}

	/**
	 * Cycles the adapter only when the previous connectDevice did not reach onConnecting and
	 * BLEOPTION is "1". In that case it turns the adapter off and polls once a second on a worker
	 * thread, then opens and connects whether or not the adapter went off.
	 */
	private void reconnectBle(final String deviceAddr) {
		if (connectAttempts >= 1 &&
				PreferenceUtil.getInstance().getString("BLEOPTION", "0").equals("1")) {
			connectAttempts = 0;

			HostInterfaceManager.getHostApplicationItf().addlog("close ble");
			bleController.disableAdapter();
			new Thread(new Runnable() {

				@Override
				public void run() {
					int count = 0;
					while (count < 11) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!bleController.isAdapterEnabled()) {
							HostInterfaceManager.getHostApplicationItf().addlog("");
							break;
						} else {
							count++;
						}
					}
					// count reaches 11 only if the loop finished without a break, meaning the
					// adapter still reported enabled after about 11 seconds; state 4 is set and
					// the connect is still attempted.
					if (count == 11) {
						bleController.setServiceState(4);

						HostInterfaceManager.getHostApplicationItf().addlog("close ble fail");
						HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auto_close_bluetooth_failed));
						openBleAndConnect(deviceAddr);
						return;
					}
					openBleAndConnect(deviceAddr);
				}
			}).start();
		} else {

			// With "noble" at "1" no connect is made; the views are only reset.
			if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
				if (stateListener != null) {
					stateListener.refreshView();
					stateListener.resetView();
				}
			} else {
				openBleAndConnect(deviceAddr);
			}
		}
	}

	/**
	 * Enabling and polling run on a new thread, but connectDevice is always reached through
	 * message 1701 on a main-looper handler. Nothing happens while state is 3; otherwise state
	 * becomes 2 first, which makes autoReconnect return early.
	 */
	private void openBleAndConnect(final String device) {
		final Handler handler = new Handler(
				HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (msg.what == 1701) {
							connectDevice(device);
						}
						return false;
					}
				});
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (bleController.getServiceState() != 3) {
					bleController.setServiceState(2);
					if (!bleController.isAdapterEnabled()) {
						HostInterfaceManager.getHostApplicationItf().addlog("");
						bleController.enableAdapter();
						int count = 0;
						while (count < 11) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (bleController.isAdapterEnabled()) {
								HostInterfaceManager.getHostApplicationItf().addlog("");
								handler.sendEmptyMessage(1701);
								break;
							} else {
								count++;
							}
						}
						if (count == 11) {
							bleController.setServiceState(4);
							HostInterfaceManager.getHostApplicationItf().addlog("open ble fail");
							HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.auto_open_bluetooth_failed));
						}
						return;
					}
					// Adapter already on, so connect without waiting.
					handler.sendEmptyMessage(1701);
				}
			}
		}).start();
	}

	/**
	 * Each call counts as one attempt and arms the 30-second timeout; onConnecting,
	 * onConnectionLost, onConnectionFailed and onUnbonded bump closeSeq to cancel it.
	 */
	private void connectDevice(String device) {
		connectAttempts++;
		HostInterfaceManager.getHostApplicationItf().addlog("ble connecting...");
		Intent intent = new Intent();
		intent.putExtra(IntentExtras.DEVICE_ADDRESS, device);
		if (stateListener != null) {
			stateListener.showMessage(StringResolver.getString(R.string.conn_) + HostMethodUtils.get_app_name() + "");
			stateListener.showOffline();
		}
		bleController.connectDevice(intent);
		scheduleCloseTimeout();
	}

	/**
	 * Retries the connection after 5 seconds; only the latest scheduled message triggers it.
	 */
	private synchronized void scheduleReconnect() {
		// Created lazily on the main looper, so autoReconnect runs on the main thread when the
		// retry fires.
		if (reconnectHandler == null) {
			this.reconnectHandler = new Handler(
					HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),
					new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == reconnectSeq) {
								autoReconnect();
							}
							return false;
						}
					});
		}
		reconnectSeq++;
		// Example: with reconnectSeq at 3 this posts what=4; if autoReconnect runs in the
		// meantime, it raises the counter to 5 and the delayed message is ignored.
		reconnectHandler.sendEmptyMessageDelayed(reconnectSeq, 5000);
	}

	/**
	 * Bumping reconnectSeq first cancels any queued retry. It returns without action in states 2
	 * and 3. While the global flag isSearchBlue is true, it only resets the views and retries in 5
	 * seconds.
	 */
	public synchronized void autoReconnect() {
		reconnectSeq++;

		if (bleController.getServiceState() == 3 || bleController.getServiceState() == 2) {
			return;
		}
		final String lastMac = PreferenceUtil.getInstance().getBluetoothMac();
		if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue") != null) {
			if ((Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isSearchBlue")) {
				if (stateListener != null) {
					stateListener.refreshView();
					stateListener.resetView();
				}
				scheduleReconnect();
				return;
			}
		}

		HostInterfaceManager.getHostApplicationItf().addlog("ble reconnect:" + lastMac);
		if (stateListener != null) {
			stateListener.showMessage(StringResolver.getString(R.string.conn_) + HostMethodUtils.get_app_name() + "");
			stateListener.showOffline();
		}
		reconnectBle(lastMac);
	}

	/**
	 * Unregisters the controller's receivers and disconnects, logging and ignoring any exception,
	 * then drops the map entry so the next getInstance() builds a new manager.
	 */
	public void destroy() {
		try {
			this.bleController.unregisterReceivers();
			this.bleController.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		HostInterfaceManager.getHostApplicationItf().addlog("destory XJBConnectManager");
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("XJBConnectManager");
	}

	/**
	 * Closes a pending connection after 30 seconds unless a newer event bumped the sequence.
	 */
	private synchronized void scheduleCloseTimeout() {
		if (closeHandler == null) {
			this.closeHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					HostInterfaceManager.getHostApplicationItf().addlog("closeHandler");
					// Example: connectDevice raises closeSeq from 4 to 5 and posts what=5; if
					// onConnecting arrives, the counter becomes 6 and this message is ignored.
					// Otherwise the timeout also bumps reconnectSeq, cancelling a queued retry,
					// and disconnects.
					if (msg.what == closeSeq) {
						reconnectSeq++;
						closeAfterTimeout();
					}
					return false;
				}
			});
		}
		closeSeq++;
		closeHandler.sendEmptyMessageDelayed(closeSeq, 30000);
	}

	private void closeAfterTimeout() {
		HostInterfaceManager.getHostApplicationItf().addlog("30s close connecting");
		// Bumped so any other timeout message still queued no longer matches.
		closeSeq++;
		bleController.disconnect();
	}

	public void setBleState(int bleState) {
		bleController.setServiceState(bleState);
	}

	public int getBleState() {
		return bleController.getServiceState();
	}
}
