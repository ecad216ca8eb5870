/*
 * Stands in for the receipt-printer SDK's PrintService (com.zkc.helper.printer): the printer's settings
 * that the app reads and sets from the printer's replies.
 */
package com.zkc.helper.printer;

public class PrintService {
	/** Set while the printer reports its buffer full. */
	public static boolean isFUll = false;
	/** The paper width unit the QR codes are sized by (codes of imageWidth * 10 pixels); 72 or 48 once the printer tells its model. */
	public static int imageWidth = 38;
}
