/*
 * Read-only row bean with no setters, so its fields are set only by Gson through reflection, and a
 * getter returns null when the answer lacked that key.
 */
package com.drarerel.ecsh.model;

/**
 * Business list row, filled by Gson. iden is "企业" for an enterprise, "商家" for a shop.
 */
public class Business {
	private String sid;
	private String sname;
	private String address;
	private String cover;
	private String iden;
	public String getSid() {
		return sid;
	}
	public String getSname() {
		return sname;
	}
	public String getAddress() {
		return address;
	}
	public String getCover() {
		return cover;
	}
	public String getIden() {
		return iden;
	}
}
