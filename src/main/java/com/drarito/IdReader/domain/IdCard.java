/*
 * Holds one ID card's decoded fields as plain getters and setters with no checks; every field is
 * null until it is set. Text comes in the form the decoders produce it: gender and ethnic group as
 * words, and dates as eight-digit strings (19900101 in the reader test).
 */
package com.drarito.IdReader.domain;

import android.graphics.Bitmap;

public class IdCard {
	
	private String name;
	private String gender;
	private String ethnic;
	/**
	 * Birthday and both validity dates share that eight-digit form, and nothing here parses or
	 * compares them.
	 */
	private String birthday;
	private String address;
	private String number;
	private String issuing;
	private String issuingDate;
	private String expiryDate;
	/**
	 * Null when the photo bytes held no image that BitmapFactory could decode.
	 */
	private Bitmap portrait;
	/**
	 * The dn as the reader's hex text; the reader test expects bytes A5 0F 00 00 to give text
	 * starting A50F0000.
	 */
	private String dn;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getEthnic() {
		return ethnic;
	}
	
	public void setEthnic(String ethnic) {
		this.ethnic = ethnic;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getIssuing() {
		return issuing;
	}
	
	public void setIssuing(String issuing) {
		this.issuing = issuing;
	}
	
	public String getIssuingDate() {
		return issuingDate;
	}
	
	public void setIssuingDate(String issuingDate) {
		this.issuingDate = issuingDate;
	}
	
	public String getExpiryDate() {
		return expiryDate;
	}
	
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public Bitmap getPortrait() {
		return portrait;
	}
	
	public void setPortrait(Bitmap portrait) {
		this.portrait = portrait;
	}
	
	public String getDn() {
		return dn;
	}
	
	public void setDn(String dn) {
		this.dn = dn;
	}
}
