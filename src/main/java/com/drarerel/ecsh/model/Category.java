/*
 * Read-only bean whose private field names match the JSON keys that Gson maps onto them; there are
 * no setters, and a key missing from the answer leaves its getter returning null.
 */
package com.drarerel.ecsh.model;

/**
 * Market category, filled by Gson inside CategoryData.
 */
public class Category {
	private String cat_id;
	private String cat_name;
	private String nickname;
	private String tel;
	private String address;
	private String intro;
	private String licence;
	public String getCat_id() {
		return cat_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public String getNickname() {
		return nickname;
	}
	public String getTel() {
		return tel;
	}
	public String getAddress() {
		return address;
	}
	public String getIntro() {
		return intro;
	}
	public String getLicence() {
		return licence;
	}
}
