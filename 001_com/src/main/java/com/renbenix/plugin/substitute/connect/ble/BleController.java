/*
 * Wraps the Android Bluetooth adapter and a BluetoothService for one connection at a time. It
 * turns the service's handler messages and system Bluetooth broadcasts into calls on the
 * registered listeners. The constructor creates the service with this class's handler and
 * registers the broadcast receiver, which stays registered until unregisterReceivers is called.
 * connectDevice either bonds first, so that the BOND_BONDED broadcast starts the service connect,
 * or connects at once. State codes go through setServiceState into the service and come back to
 * the handler as message 1, where lost connections and failed connects are derived from the order
 * of states.
 */
package com.renbenix.plugin.substitute.connect.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.common.util.log.LogTags;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Set;

@SuppressLint("NewApi")
public class BleController {

    /**
     * Receives every state code the service posts, before this class derives a lost connection or
     * a failed connect from it.
     */
    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Gets each 24-byte frame that passed the header and checksum checks, together with its bytes
     * decoded as a string in the platform default charset.
     */
    public interface BleDataListener {
        void onDataReceived(byte[] buffer, String message);
    }

    public interface DiscoveryListener {
        void onDeviceFound(Intent intent);
        void onDiscoveryFinished();
    }

    /**
     * Fed both by bond-state broadcasts and by the handler; onConnecting is reported only once the
     * socket is open and its reader is running, not while the connect is still pending.
     */
    public interface BleStateListener {
        void onUnbonded(String address);
        void onConnectionLost(String address);
        void onConnecting(String name, String address);
        void onBonding();
        void onBonded();
        void onConnectionFailed(String address);
    }

    public interface PendingListener {
        
    }

	private StateListener stateListener = null;
	private BleDataListener dataListener = null;
	private DiscoveryListener discoveryListener = null;
	private BleStateListener deviceListener = null;
	private PendingListener pendingListener = null;

	private Context context;
	private BroadcastReceiver receiver;
	private BluetoothAdapter adapter = null;
	private BluetoothService service = null;

	/**
	 * Address of the device last passed to connectDevice; pairing requests and BOND_BONDED
	 * broadcasts for other devices are ignored, and the listener callbacks report this address.
	 */
	private String currentAddress;
	private String connectedDeviceName = null;
	private String connectedDeviceAddress = null;
	
	@SuppressWarnings("unused")
	private boolean autoReconnect = false;
	
	private boolean scanning = false;
	private boolean deviceConnected = false;
	/**
	 * Set when a connecting state (2) is seen and cleared by the next state change; only a state 4
	 * that arrives while it is set counts as a failed connect.
	 */
	private boolean connectingHandshake = false;
	@SuppressWarnings("unused")
	private boolean manualDisconnect = false;
	@SuppressWarnings("unused")
	private String defaultPin = "";
	@SuppressWarnings("unused")
	private boolean autoConnect = true;
	@SuppressWarnings("unused")
	private int retryCount = 0;
	
	/**
	 * Runs on the looper of the thread that built this object, so listener callbacks arrive there
	 * and not on the service's worker threads. Messages 3 (bytes written) and 6 (periodic tick
	 * from the read loop) match no case and are dropped.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
			// service state changed, arg1 is the new state
			case 1:
				if(stateListener != null)
					stateListener.onStateChanged(msg.arg1);

				// A loss is reported only after message 4 has set deviceConnected; the service
				// posts that message before it moves to state 3.
				if(deviceConnected && msg.arg1 == 4) {
					
					if(deviceListener != null)
						deviceListener.onConnectionLost(currentAddress);
					
					deviceConnected = false;
					connectedDeviceName = null;
					connectedDeviceAddress = null;
				}

				// Example: states 2 then 3 set and then clear the flag without a callback, while 2
				// then 4 reports onConnectionFailed. A second 2 while the flag is set only clears
				// it.
				if (!(connectingHandshake) && (msg.arg1 == 2)) {
					connectingHandshake = true;
				} else if (connectingHandshake) {
				
					if(msg.arg1 == 4) {
						if(deviceListener != null)
							deviceListener.onConnectionFailed(currentAddress);
					}
					
					connectingHandshake = false;
				}
				break;
				
			// a complete packet was read
			case 2:
				byte[] readBuf = (byte[]) msg.obj;
				String _read_str = new String(readBuf);
				
				if(readBuf != null && readBuf.length > 0) {
					if(dataListener != null) {
						dataListener.onDataReceived(readBuf, _read_str);
					}
				}
				break;
				
			// connected device name and address
			case 4:
				connectedDeviceName = msg.getData().getString("device_name");
				connectedDeviceAddress = msg.getData().getString("device_address");
				
				if(deviceListener != null) {
					deviceListener.onConnecting(connectedDeviceName, connectedDeviceAddress);
				}

				deviceConnected = true;
				break;

			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public BleController(Context context) {
		
		this.context = context;

		adapter = BluetoothAdapter.getDefaultAdapter();
		service = new BluetoothService(messageHandler, adapter);
		
		registerReceivers();
	}
	
	public boolean isAdapterPresent() {
		return (adapter != null);
	}
	
	public boolean isAdapterReady() {
		try {
			if(adapter != null && !adapter.getAddress().equals(null))
	            return true;
	        else
	            return false;
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	public boolean isDiscovering() {
		return adapter	.isDiscovering();
	}
	
	public boolean cancelDiscovery() {
		return adapter	.cancelDiscovery();
	}
	
	public void disconnect() {
		
		if(service != null) {
			manualDisconnect = false;
			service.stop();
		}
		
	}
	
	public void setServiceState(int state) {
		// in states 6 and 7 only states from 5 upwards are applied
		if(getServiceState() == 6
				|| getServiceState() == 7) {
			if(state >= 5)
				service.setState2(state);
		}
		else service.setState2(state);
	}
	
	/**
	 * Returns 0 when there is no service or reading its state throws, which is the same value the
	 * service starts with.
	 */
	public int getServiceState() {
		try {
			if(service != null)	return service.getState();
		} catch (Exception e) {}
		return 0;
	}


	public void connectDevice(Intent data) {
		
		try {
			// 获取MAC地址
			String address = data.getExtras().getString(IntentExtras.DEVICE_ADDRESS);
			// 通过地址获取设备
			BluetoothDevice device = adapter.getRemoteDevice(address);
			// 获取当前连接设备所具有的MAC地址.
			currentAddress = device.getAddress();
			// An unbonded device is bonded first, and the receiver calls service.connect when
			// BOND_BONDED arrives for currentAddress. Any exception stops the service, which posts
			// state 4.
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				
				try {
					device.createBond();
				} catch (Exception e) {
					HostInterfaceManager.getHostApplicationItf().addlog("ble createBond error"+(e==null?"null":e.getMessage()));
					
					service.stop();
				}
			} else {
				
				service.connect(device);
			}
		} catch (Exception e) {
			HostInterfaceManager.getHostApplicationItf().addlog("ble per connect error"+(e==null?"null":e.getMessage()));
			service.stop();
		}
	}
	
	public void restartReadThread() {
		service.restartReadThread();
	}

	/** A reconnect attempt has ended (connected or failed): the next connecting state starts a new handshake. */
	public void onReconnectFinished() {
		connectingHandshake = false;
	}

	/** The USB board takes over: the Bluetooth link is dropped, the USB state set just before is kept. */
	public void onUsbAttached() {
		// The state is read before stop because stop sets state 4. Clearing deviceConnected first
		// keeps the resulting state-4 message from being reported as a lost connection.
		int usbState = getServiceState();
		deviceConnected = false;
		service.stop();
		service.setState2(usbState);
	}

	/** setServiceState keeps the USB states 6/7 against lower ones, so the reset goes to the service itself. */
	public void onUsbDetached() {
		service.setState2(0);
	}
	// 广播
	public void registerReceivers() {
		
		try {
			// One receiver instance serves all three filters, so it dispatches on the action;
			// actions it does not handle, such as adapter state and scan-mode changes, are only
			// logged.
			receiver = new BroadcastReceiver() {
				
				@SuppressWarnings("unused")
				@Override
				public void onReceive(Context context, Intent intent) {
					
					String action = intent.getAction();
					HostInterfaceManager.getHostApplicationItf().addlog(action);
					try {
						// 判断蓝牙配对请求是否进入
						if (intent
								.getAction()
								.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
							// 获取连接中的设备对象
							BluetoothDevice btDevice = intent
									.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							// 开始设置PIN
							if (btDevice != null && btDevice.getAddress().equals(currentAddress))
							try {
								// 1234为你要设定的配对码
								btDevice.setPin("1234".getBytes());
								// The fixed PIN is set only for the device being connected, and
								// bonding is then requested.
								btDevice.createBond();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if(BluetoothDevice.ACTION_FOUND.equals(action)) {
							
							if(discoveryListener != null) {
								
								discoveryListener.onDeviceFound(intent);
							}
							
						}
						else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				        	if(discoveryListener != null) {
				        		discoveryListener.onDiscoveryFinished();
				        	}
				        }
						else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
								.equals(action)) {

							BluetoothDevice btDevice = intent
									.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

							Log.e("sub", "BluetoothDevice="+btDevice.getBondState());
							// Bond states are mirrored into service states: none becomes 4, while
							// bonding and bonded become 2. setServiceState ignores both values
							// while USB state 6 or 7 is active.
							switch (btDevice.getBondState()) {

							case BluetoothDevice.BOND_NONE:
								// 解除配对
								Log.e("sub", "BOND_NONE");
								if(getServiceState()!=4)
									setServiceState(4);
								if(deviceListener != null)
									deviceListener.onUnbonded(currentAddress);
								break;

							case BluetoothDevice.BOND_BONDING:
								Log.e("sub", "BOND_BONDING......");
								if(getServiceState()!=2)
									setServiceState(2);
								if(deviceListener != null)
									deviceListener.onBonding();
								break;
							case BluetoothDevice.BOND_BONDED:
								Log.e("sub", "BOND_BONDED");
								// Only the device from connectDevice goes on to the service
								// connect; bonding of any other device leaves the state unchanged.
								if(!btDevice.getAddress().equals(currentAddress))
									break;
								if(getServiceState()!=2)
									setServiceState(2);
								if(deviceListener != null)
									deviceListener.onBonded();
								service.connect(btDevice);
								break;
							}
						}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
							BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							String mac = btDevice.getAddress();
							Log.e("sub", "ACTION_ACL_DISCONNECTED:"+mac);
							// Only a disconnect of the saved MAC while connected (state 3) forces
							// state 4, and an empty saved MAC turns this off.
							if (!PreferenceUtil.getInstance().getBluetoothMac().isEmpty() &&
									mac.equals(PreferenceUtil.getInstance().getBluetoothMac())) {
								if(getServiceState()!=4 && getServiceState()==3){
									setServiceState(4);
								}
							}
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			// The same receiver is registered three times, and a single unregisterReceiver call
			// removes all of its filters.
			IntentFilter btFilter = new IntentFilter();
			// 蓝牙配对请求事件
			btFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
			// 注册广播
			context.registerReceiver(receiver, btFilter);

			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter1.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			context.registerReceiver(receiver, filter1);

			IntentFilter filter2 = new IntentFilter();
			filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			filter2.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			filter2.addAction(BluetoothDevice.ACTION_FOUND);
			// 用于绑定状态
			filter2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// 蓝牙断开状态
			filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			context.registerReceiver(receiver, filter2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterReceivers() {
		
		try {
			if(receiver != null)
				context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDiscoveryListener(BleController.DiscoveryListener la) {
		
		this.discoveryListener = la;
	}

	public void setDataListener(BleController.BleDataListener la) {
		
		this.dataListener = la;
	}
	
	public void setDeviceListener(BleController.BleStateListener la) {
		
		this.deviceListener = la;
	}

	/**
	 * Writes only in connected state 3 and returns false otherwise or when the write fails.
	 * ISO-8859-1 maps each char to one byte, so characters above U+00FF are sent as '?'.
	 */
	public boolean sendData(String data,boolean addBreakLine) {
		
		boolean sent = false;
		if (service.getState() == 3) {
			
			// Get the message bytes and hand them to the service,
			// optionally appending \r\n
			if(addBreakLine) {
				data += "\r\n";
			}
			byte[] send = data.getBytes(StandardCharsets.ISO_8859_1);
            sent = service.write(send);
		}
		
		return sent;
	}

	public void enableAdapter() {
		adapter.enable();
	}

	/**
	 * If the adapter is off, it is enabled and polled once a second up to ten times. If it is
	 * still off after that, discovery is not started and nothing is reported. The calling thread
	 * blocks for up to about ten seconds.
	 */
	public void startDiscovery() {
		
		// We have to wait for the adapter to be enabled before starting any scanning activity
        if (!isAdapterEnabled()) {
        	enableAdapter();
        
            // Sleep the thread while the adapter is being enabled
        	for(int i = 0; i < 10 ; i++) {
        		
	            try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	            
	            if(isAdapterEnabled()) {
	            	// Cancelling first means that a call during a running scan restarts it.
	            	if (adapter.isDiscovering()) {
	            		adapter.cancelDiscovery();
		            }
		   
		            adapter.startDiscovery();
	            	return;
	            }
        	}
            
        }
        else {
        
	         if(adapter.isDiscovering()) {
	        	adapter.cancelDiscovery();
	         }
	         
	         adapter.startDiscovery();
        }
		
	}
	
	public void disableAdapter() {
		adapter.disable();
	}
	
	public boolean isAdapterEnabled() {
		return adapter.isEnabled();
	}
	
    public void unpairDevices() {
    	Log.e("sub", "unpairDevice");
    	// Removes the bond of every paired device except the saved one. removeBond is reached by
    	// reflection, and a failure on one device is logged while the loop goes on.
    	Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
		for(BluetoothDevice device: pairedDevices) {
			if(!device.getAddress().equals(PreferenceUtil.getInstance().getBluetoothMac())){
				try {
					Method m = device.getClass()
							.getMethod("removeBond", (Class[]) null);
					m.invoke(device, (Object[]) null);
				} catch (Exception e) {
					Log.e(LogTags.TAG, e.getMessage());
				}
			}
			
		}
    }
    
}
