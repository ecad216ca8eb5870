/*
 * Stands in for the receipt-printer SDK's PrinterClass (com.zkc.helper.printer), a Bluetooth receipt
 * printer. Its devices are the bonded devices of the Bluetooth adapter (Robolectric's shadow adapter in
 * the tests); what it prints goes to the log (tag "Printer") and to System.out, so a run shows the receipt.
 */
package com.zkc.helper.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PrinterClass {
	private static final int STATE_NONE = 0, STATE_CONNECTING = 2, STATE_CONNECTED = 3, STATE_LOST = 4,
			STATE_FAILED = 5;
	/** What the state handler gets as arg1 of what 1 (MainActivity_xin.MESSAGE_STATE_CHANGE) once connected. */
	private static final int CONNECTED_MESSAGE = 6;
	private static final String TAG = "Printer";

	private final Handler stateHandler, deviceHandler;
	private int state = STATE_NONE;
	private String address;

	PrinterClass(Handler stateHandler, Handler deviceHandler) {
		this.stateHandler = stateHandler;
		this.deviceHandler = deviceHandler;
	}

	/** 0 none, 2 connecting, 3 connected, 4 connection lost, 5 connection failed. */
	public int getState() {
		return state;
	}

	/** Reports each bonded device to the device handler (what 1, obj Device). */
	public void scan() {
		for (BluetoothDevice d : bonded()) {
			String name = null;
			try {
				name = d.getName();
			} catch (SecurityException e) {
				// no Bluetooth-connect permission: the address stands for the name
			}
			deviceHandler.obtainMessage(1, new Device(name == null ? d.getAddress() : name, d.getAddress())).sendToTarget();
		}
	}

	public void stopScan() {
	}

	/** Connects to a bonded device (state 2, then 3 with message 6); any other address fails (state 5). */
	public void connect(String address) {
		setState(STATE_CONNECTING, STATE_CONNECTING);
		if (isBonded(address)) {
			this.address = address;
			setState(STATE_CONNECTED, CONNECTED_MESSAGE);
		} else {
			this.address = null;
			setState(STATE_FAILED, STATE_FAILED);
		}
	}

	public void disconnect() {
		address = null;
		state = STATE_NONE;
	}

	public void write(byte[] bytes) {
		if (ready()) {
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format(" %02x", b));
			}
			out("bytes" + hex);
		}
	}

	/** Prints a line; the app ends its lines with "\r". */
	public void printText(String text) {
		if (ready()) {
			out(text.replace("\r", ""));
		}
	}

	public void printImage(Bitmap bitmap) {
		if (ready()) {
			out("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
		}
	}

	/** True when connected; a printer no longer bonded is lost (state 4). Nothing prints otherwise. */
	private boolean ready() {
		if (state == STATE_CONNECTED && !isBonded(address)) {
			address = null;
			setState(STATE_LOST, STATE_LOST);
		}
		if (state != STATE_CONNECTED) {
			out("(not connected, nothing printed)");
			return false;
		}
		return true;
	}

	private void setState(int state, int message) {
		this.state = state;
		stateHandler.obtainMessage(1, message, -1).sendToTarget();
	}

	private static void out(String line) {
		Log.i(TAG, line);
		System.out.println("[printer] " + line);
	}

	private static boolean isBonded(String address) {
		for (BluetoothDevice d : bonded()) {
			if (d.getAddress().equals(address)) {
				return true;
			}
		}
		return false;
	}

	private static List<BluetoothDevice> bonded() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> set = adapter == null ? null : adapter.getBondedDevices();
		return set == null ? new ArrayList<BluetoothDevice>() : new ArrayList<BluetoothDevice>(set);
	}
}
