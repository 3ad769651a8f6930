/*
 * Gson wrapper for the data array; getData returns null if the key is absent.
 */
package com.drarerel.ecsh.model;

import java.util.List;

/**
 * Answer of ShopCategory/index, filled by Gson.
 */
public class CategoryData {
	private List<Category> data;
	public List<Category> getData() {
		return data;
	}
}
