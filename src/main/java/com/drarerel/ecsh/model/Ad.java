/*
 * Plain mutable bean: every field is a string with a public getter and setter, and the default
 * constructor leaves each one null until it is set.
 */
package com.drarerel.ecsh.model;

/**
 * Home banner ad, filled by Common.ListToBean from the Ad rows. module is "Shop" (value is a
 * shop id) or "Link" (value is a URL).
 */
public class Ad {
	/**
	 * Identifies the ad row and, like every other field, is kept as text.
	 */
	private String id;
	private String title;
	private String image;
	private String module;
	private String value;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
