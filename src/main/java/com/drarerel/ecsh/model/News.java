/*
 * Carries only an id and is Serializable, so it can be put in an intent extra.
 */
package com.drarerel.ecsh.model;

import java.io.Serializable;

/**
 * News item, filled by Common.MapToBean or passed in an intent.
 */
public class News implements Serializable {
	private String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
