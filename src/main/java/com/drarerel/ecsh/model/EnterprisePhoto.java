/*
 * Serializable, so a photo list can be put in an intent; path is set only by Gson.
 */
package com.drarerel.ecsh.model;

import java.io.Serializable;

/**
 * One photo of an Enterprise, filled by Gson.
 */
public class EnterprisePhoto implements Serializable {
	private String path;
	public String getPath() {
		return path;
	}
}
