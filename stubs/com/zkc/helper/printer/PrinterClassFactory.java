/*
 * Stands in for the receipt-printer SDK's PrinterClassFactory (com.zkc.helper.printer).
 */
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {
	/**
	 * The printer of the given kind (the app asks for 1, Bluetooth): state changes go to stateHandler,
	 * devices found by a scan to deviceHandler.
	 */
	public static PrinterClass create(int type, Context context, Handler stateHandler, Handler deviceHandler) {
		return new PrinterClass(stateHandler, deviceHandler);
	}
}
