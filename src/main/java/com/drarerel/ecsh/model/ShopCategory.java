/*
 * Mutable, serializable category record that is passed between screens. It can be built empty and
 * filled through setters, or built from seven values at once. That constructor leaves icon out, so
 * a category built from a Gson Category has a null icon until setIcon is called.
 */
package com.drarerel.ecsh.model;

import java.io.Serializable;

/**
 * Market category, filled by Common.MapToBean or from a Gson Category, and passed between screens
 * in intents.
 */
public class ShopCategory implements Serializable {
	private String cat_id;
	private String cat_name;
	private String nickname;
	private String tel;
	private String address;
	private String intro;
	private String licence;
	private String icon;
	/**
	 * Common.MapToBean builds beans with the first declared constructor, so the no-argument one
	 * stays first.
	 */
	public ShopCategory() {
	}
	/**
	 * Takes every field except icon, in declaration order. The seven parameters are all strings,
	 * so swapping two of them would still compile; callers must keep the order.
	 */
	public ShopCategory(String cat_id, String cat_name, String nickname, String tel, String address, String intro,
			String licence) {
		this.cat_id = cat_id;
		this.cat_name = cat_name;
		this.nickname = nickname;
		this.tel = tel;
		this.address = address;
		this.intro = intro;
		this.licence = licence;
	}
	public String getCat_id() {
		return cat_id;
	}
	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getLicence() {
		return licence;
	}
	public void setLicence(String licence) {
		this.licence = licence;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
