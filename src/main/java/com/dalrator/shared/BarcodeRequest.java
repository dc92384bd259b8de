/*
 * Request context for creating, reading, updating, deleting and listing barcodes. Each call is
 * queued until the context is fired.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.ServiceName;

import java.util.List;

/**
 * The locator supplies the BarcodeService instance, so these methods run on an object it provides.
 */
@ServiceName(value="com.dalrator.server.BarcodeService",
			locator="com.dalrator.server.BarcodeServiceLocator")
public interface BarcodeRequest extends RequestContext {
	Request<BarcodeProxy> updateBarcode(BarcodeProxy barcode);
	Request<BarcodeProxy> readBarcode(String code);
	Request<BarcodeProxy> createBarcode(String code, String name);
	Request<Void> deleteBarcode(BarcodeProxy barcode);
	Request<List<BarcodeProxy>> queryBarcodes();	
}
