/*
 * Owns one RFCOMM connection and the threads behind it: ConnectThread opens the socket, connected
 * starts a ReadThread on it, and stop tears everything down. Every state change goes through
 * setState2, which publishes a BLE_CONNECTED flag in the host's global map and posts message 1 to
 * the handler. The handler also gets message 4 with the peer's name and address, message 2 for
 * each validated 24-byte frame, message 3 for each write and message 6 as a periodic tick. Thread
 * fields are guarded by this object's monitor, and the worker threads take that monitor when they
 * hand over a socket.
 */
package com.renbenix.plugin.substitute.connect.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.plugin.substitute.common.InteractionWithFirmware;
import com.renbenix.plugin.substitute.common.str_fm_t;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothService {
	
	private static final UUID SECURE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final UUID INSECURE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private boolean secureMode = false;

	private final BluetoothAdapter adapter;
	private final Handler handler;
	private AcceptThread acceptThread;
	private ConnectThread connectThread;
	private ReadThread readThread;
	private BluetoothSocket connectedSocket;

	/**
	 * Codes as used here: 0 is initial, 2 is set by the controller while bonding, 3 is connected,
	 * 4 is set by stop, and 6 and 7 come from the USB path. The read loop and write both require
	 * state 3.
	 */
	private int state;

	public BluetoothService(Handler handler, BluetoothAdapter adapter) {
		
		this.adapter = adapter;
		this.state = 0;
		this.handler = handler;
	}

	public synchronized void setState2(int state) {
		
    	Log.d("Bluetooth Service", "setState() " + this.state + " -> " + state);

    	// states 3 and 7 count as connected
    	if(state == 3 || state == 7){
    		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BLE_CONNECTED", "1");
    	}else{
    		HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("BLE_CONNECTED");
    	}


		
		this.state = state;
		
		// arg2 is unused (-1); the handler reads the new state from arg1.
		this.handler.obtainMessage(1, state,	-1).sendToTarget();
	}

	public synchronized int getState() {
		return this.state;
	}

	/**
	 * Does not change the state itself. A pending attempt is cancelled only while the state is 2,
	 * and any running reader is closed before a new ConnectThread starts.
	 */
	public synchronized void connect(BluetoothDevice device) {
		
		if (state == 2 && connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (readThread != null) {
			readThread.cancel();
			readThread = null;
		}

		connectThread = new ConnectThread(device);
		connectThread.start();
	}

	public synchronized void connected(BluetoothSocket socket,
			BluetoothDevice device, final String socketType) {
		
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (readThread != null) {
			readThread.cancel();
			readThread = null;
		}

		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}

		readThread = new ReadThread(socket);
		readThread.start();

		// The name and address message is posted before state 3, so the handler has marked the
		// device connected by the time it processes state 3.
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_address", device.getAddress());
		msg.setData(bundle);
		handler.sendMessage(msg);

		setState2(3);
	}

	/**
	 * Always ends in state 4, which the controller reports as a lost or failed connection
	 * depending on its flags.
	 */
	public synchronized void stop() {
		
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}

		if (readThread != null) {
			readThread.cancel();
			readThread = null;
		}
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread.stopAccepting();
			acceptThread = null;
		}

		setState2(4);
	}

	/**
	 * The reader is captured under the lock and written to outside it, so a slow socket write does
	 * not block connect, stop or state reads.
	 */
	public boolean write(byte[] out) {
		
		ReadThread r;
		
		synchronized (this) {
			if (state != 3 || readThread == null)
				return false;
			r = readThread;
		}

		return r.write(out);
	}

	/**
	 * Owns both streams of the connected socket, so writes go through the current reader and
	 * replacing it also replaces the write path.
	 */
	private class ReadThread extends Thread {
		
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		private final OutputStream outputStream;
		private boolean running = true;

		public ReadThread(final BluetoothSocket socket) {
			
			this.socket = socket;
			InputStream input = null;
			OutputStream output = null;

			try {
				input = this.socket.getInputStream();
				output = this.socket.getOutputStream();
			} catch (Exception e) {
			}

			this.inputStream = input;
			this.outputStream = output;
			
			this.running = true;
		}

		/**
		 * Reads fixed 24-byte frames that start with the 4-byte header checked below. length
		 * counts the bytes of a partial frame carried to the front of buffer from the last pass,
		 * read counts the new bytes in this pass, and the inner loop ends once length + read
		 * reaches 24.
		 */
		public void run() {
			
			int start;
			byte[] buffer = new byte[24];
			int length =  0;
			int read= 0;
			int ping = 0;
			while (running) {
				try {
					read = 0;
					// 这边线程不断读取收到的数据
					while(running) {

						// Leaves as soon as the service is no longer connected, for example after
						// stop or a USB state.
						if(BluetoothService.this.getState() != 3)
							return;
						
						// ping is never reset between frames, so message 6 goes out once every 51
						// inner iterations, which is about every 5 s when idle with the 100 ms
						// sleeps.
						if(ping>=50){
							handler.obtainMessage(6, -1, -1, null).sendToTarget();
							ping = 0;
						}
						else{
							ping++;
						}
						
						if(inputStream == null) {
							Thread.sleep(1000);
							continue;
						}

						if(inputStream.available()>0)
						{
							// Asks for at most the bytes still missing, so one read never runs
							// past the end of the frame.
							int temp = inputStream.read(buffer,length+read, 24-length-read);
							read+=temp;
							// make sure the whole packet has been read
							if(read>=(24-length))
							{
								break;
							}
						}
						else
						{
							Thread.sleep(100);
						}
					}
					// stopped while reading: the buffer still holds the last frame, which must not go out again
					if (!running)
						return;
					
					// parse buffer to the fm_t structure
					if(buffer[0] != (byte)'$' || buffer[1] != (byte)'b' || buffer[2] != (byte)'T' || buffer[3] != (byte)'^') {
						// On a header mismatch the buffer is resynchronised on the next '$' after
						// index 0. Example: a '$' at index 10 moves bytes 10..23 to 0..13, length
						// becomes 14 and the next pass reads the remaining 10 bytes. With no '$',
						// the whole buffer is dropped.
						start = -1;
						for(int j=1; j<24; j++) {
							if(buffer[j] == (byte)'$') {
								start = j;
								break;
							}
						}
						
						if(start == -1){
							length = 0;
						}
						else {
							for(int j=start; j<24; j++) {
								buffer[j-start] = buffer[j];
							}
							length = 24-start;//length代表缓冲区有多少数据
						}
					}
					else{
						str_fm_t readMessage = str_fm_t.parse(buffer);
						// A frame with a bad checksum is resynchronised the same way as one with a
						// bad header.
						if(InteractionWithFirmware.makeCheckSum(readMessage) != readMessage.checksum) {
							Log.w("Bluetooth Service", "蓝牙校验失败！");
							HostInterfaceManager.getHostApplicationItf().addlog("ble checksum failed!");
							start = -1;
							for(int j=1; j<24; j++)
							{
								if(buffer[j] == (byte)'$')
								{
									start = j;
									break;
								}
							}
							if(start==-1)
							{
								length = 0;
							}
							else
							{
								for(int j=start;j<24;j++)
								{
									buffer[j-start] = buffer[j];
								}
								length = 24-start;
							}
						}
						else{
							// A valid frame clears the carry-over. It is sent as a copy because
							// buffer is refilled by the next pass.
							length = 0;
							//发送接收完整的数据
							handler.obtainMessage(2, buffer.length, -1,buffer.clone()).sendToTarget();
						}// end if-else
					}// end if-else
					
					Thread.sleep(100);
				} catch (Exception e) {
					HostInterfaceManager.getHostApplicationItf().addlog("ble read error:"+(e==null?"null":e.getMessage()));
					// An I/O error while still running ends the connection through stop (state 4);
					// any other error only pauses for 100 ms before the loop continues.
					if (running && e instanceof IOException) {
						stop();
						return;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		public boolean write(byte[] buffer) {
			
			boolean ret = true;
			
			try {
				
				outputStream.write(buffer);
				handler.obtainMessage(3, -1, -1,buffer).sendToTarget();
				
			} catch (Exception e) {
				HostInterfaceManager.getHostApplicationItf().addlog("bl write error"+(e==null?"null":e.getMessage()));
				ret = false;
			}
			
			return ret;
		}

		/**
		 * Closing the socket also unblocks a pending read or write on its streams.
		 */
		public void cancel() {
			
			running = false;
			
			if (socket != null && socket.isConnected()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private class ConnectThread extends Thread {

		private String deviceName;
		private BluetoothSocket socket;
		private final BluetoothDevice device;
		private volatile boolean cancelled;

		/**
		 * The socket made here is closed and replaced by the first attempt in run.
		 */
		public ConnectThread(BluetoothDevice device) {
			
			this.device = device;
			BluetoothSocket tmp = null;

			try {
				
				// Get a BluetoothSocket for a connection with the given BluetoothDevice
				if(secureMode) {
					tmp = device.createRfcommSocketToServiceRecord(SECURE_UUID);
				}
				else {
					tmp = device.createRfcommSocketToServiceRecord(INSECURE_UUID);
				}

			} catch (Exception e) {
				HostInterfaceManager.getHostApplicationItf().addlog("ble connect error"+(e==null?"null":e.getMessage()));
			}

			this.socket = tmp;
		}

		public void run() {

			boolean isSuc = false;
			// Cancel a running discovery before connecting
			if (adapter != null && adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}	         
			// Makes up to three rounds, each trying the service-record socket and then a socket on
			// channel 1 obtained by reflection, with a 1 s pause between rounds. A cancel stops
			// any further rounds.
			for (int i = 0; i < 3 && !cancelled; ++i) {
				try {
					closeSocket();
					// SDK 10 and above use the insecure variants, and lower versions use the
					// regular ones.
					if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
						socket = device.createInsecureRfcommSocketToServiceRecord(INSECURE_UUID);
					}
					else{
						socket = device.createRfcommSocketToServiceRecord(INSECURE_UUID);
					}
	              
					socket.connect();
					isSuc = true;
					break;
				} catch (Exception e) {
					HostInterfaceManager.getHostApplicationItf().addlog("bl createInsecureRfcommSocketToServiceRecord error:" + (e==null?"null":e.getMessage()));
				}
				if (cancelled)
					break;
				
				try {
					Method m;
					if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
						m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });

					}
					else {
					m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					}
					closeSocket();
					socket = (BluetoothSocket) m.invoke(device, 1);
					socket.connect();
					isSuc = true;
					break;
				} catch (Exception e1) {
					HostInterfaceManager.getHostApplicationItf().addlog("bl createInsecureRfcommSocketToServiceRecord2 error"+(e1==null?"null":e1.getMessage()));
				}
				
				try {
					
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}

			if(isSuc) {
			
				// Reset the ConnectThread because we're done
				synchronized (BluetoothService.this) {
					if (cancelled) {
						closeSocket();
						return;
					}
					connectedSocket = socket;
					// Cleared before connected is called, because connected would otherwise cancel
					// this thread and close the socket just opened.
					connectThread = null;
					connected(socket, device, deviceName);
				}
			}
			else if (!cancelled) {
				// A failed run that was not cancelled moves to state 4 through stop; a cancelled
				// one leaves the state to whoever cancelled it.
				stop();
			}
		}

		public void cancel() {
			
			cancelled = true;
			closeSocket();
		}

		private void closeSocket() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AcceptThread extends Thread {
		
		private BluetoothServerSocket serverSocket;
		private String serviceName;
		boolean running;
		BluetoothService service;

		public void run() {
			
			setName("AcceptThread" + serviceName);
			BluetoothSocket socket = null;

			// Accepts incoming sockets until the service is connected or stopAccepting is called;
			// an accept error ends the loop.
			while ((this.service.state != 3) && (this.running)) {
				try {
					socket = this.serverSocket.accept();
				} catch (Exception e) {
					break;
				}

				if (socket != null)
					synchronized (this.service) {
						// In states 1 and 2 the incoming socket becomes the connection, and in
						// states 3 and 0 it is closed.
						switch (this.service.state) {
						case 1:
						case 2:
							this.service.connected(socket, socket.getRemoteDevice(), this.serviceName);
							break;
						case 3:

						case 0:
							try {
								socket.close();
							} catch (Exception e) {
							}
							break;
						}
					}
			}
		}

		public void cancel() {
			
			try {
				if (this.serverSocket != null)
					this.serverSocket.close();
			} catch (Exception e) {
			}
		}
		public void stopAccepting(){
			running = false;
		}
	}

	/**
	 * Starts a new reader on the last socket opened by ConnectThread when there is none or the old
	 * one has ended. The new reader exits at once unless the state is 3.
	 */
	public void restartReadThread() {
		if (readThread == null
				|| readThread.getState() == Thread.State.TERMINATED) {
			HostInterfaceManager.getHostApplicationItf().addlog("restart ble read thread");
			readThread = new ReadThread(connectedSocket);
			readThread.start();
		}
	}
}
