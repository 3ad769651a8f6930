package com.drarerel.ecsh.model;

/**
 * One photo of an Enterprise, filled by Gson.
 */
public class EnterprisePhoto {
	private String path;
	public String getPath() {
		return path;
	}
}
