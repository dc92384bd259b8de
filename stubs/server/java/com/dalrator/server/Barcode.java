/*
 * STAND-IN (part of the backend stand-in, see BackendServer): a barcode and the item name it
 * stands for, held in memory by BarcodeService.
 */
package com.dalrator.server;

public class Barcode {
	private Long id;
	private String code;
	private String name;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
