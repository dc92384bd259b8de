/*
 * STAND-IN (part of the backend stand-in, see BackendServer): barcodes and their item names, kept
 * in memory.
 */
package com.dalrator.server;

import java.util.HashMap;
import java.util.Map;

public class BarcodeService {
	private static final Map<String, Barcode> BARCODES = new HashMap<String, Barcode>();

	/** The barcode with this code, or null when none is known. */
	public Barcode readBarcode(String code) {
		return BARCODES.get(code);
	}

	public Barcode createBarcode(String code, String name) {
		Barcode barcode = new Barcode();
		barcode.setId(BackendServer.nextId());
		barcode.setCode(code);
		barcode.setName(name);
		BARCODES.put(code, barcode);
		return barcode;
	}
}
