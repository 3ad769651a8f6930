/*
 * Mutable, serializable shop record in which every attribute is a string, coordinates, distance,
 * scores and review count included, so callers parse lat, lng, distance or average_score
 * themselves before doing any arithmetic. The default constructor and a getter and setter per
 * field let a bean be built empty and filled one field at a time.
 */
package com.drarerel.ecsh.model;

import java.io.Serializable;

/**
 * Shop row, filled by Common.MapToBean and passed between screens in intents.
 */
public class Shop implements Serializable {
	private String sid;
	private String sname;
	private String address;
	private String cover;
	/**
	 * A second cover reference, kept apart from cover; both are strings, not loaded images.
	 */
	private String big_cover;
	private String discount;
	private String tel_1;
	/**
	 * Latitude as text, with lng holding the longitude; both stay null when the source row lacks
	 * them.
	 */
	private String lat;
	private String lng;
	/**
	 * The distance arrives as a string, and this class fixes no unit for it.
	 */
	private String distance;
	private String reviews;
	private String average_score;
	private String bushour;
	private String detail;
	private String services;
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getBig_cover() {
		return big_cover;
	}
	public void setBig_cover(String big_cover) {
		this.big_cover = big_cover;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getTel_1() {
		return tel_1;
	}
	public void setTel_1(String tel_1) {
		this.tel_1 = tel_1;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getReviews() {
		return reviews;
	}
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}
	public String getAverage_score() {
		return average_score;
	}
	public void setAverage_score(String average_score) {
		this.average_score = average_score;
	}
	public String getBushour() {
		return bushour;
	}
	public void setBushour(String bushour) {
		this.bushour = bushour;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getServices() {
		return services;
	}
	public void setServices(String services) {
		this.services = services;
	}
}
