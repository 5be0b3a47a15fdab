/*
 * Holds one key record as strings, plus scan state. The JSON constructor copies twelve fields from
 * keys with the same names, in order. The other four string fields and the rssi and nearby state
 * are filled only through setters. Every accessor is a plain get or set with no checks.
 */
package com.dh.bluelock.libtest.common;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyObject {

	private String KEYUSERID;
	private String KEYLOCKID;
	private String KEYLOCKPASSWORD;
	/**
	 * Stored as text; this class never parses it into a date.
	 */
	private String KEYACTIVEDATE;
	/**
	 * Kept as the raw string; no numeric parsing happens here.
	 */
	private String KEYCANUSETIMES;
	private String KEYLOCKNAME;
	private String KEYUSERNAME;
	private String KEYSTATUS;
	private String KEY_ID;
	private String ADMINUSERID;
	private String KEYLOCKMAC;
	private String KEYLOCKTYPE;
	/**
	 * Unlike the other fields these two are protected, so subclasses and classes in this package
	 * can write them directly.
	 */
	protected String SOFTVERSION;
	protected String ADDR;
	private String KEYSTARTDATE;
	private String KEYRIGHTS;

	/**
	 * Defaults to 0 and false until setRssi and setNearBy are called; nothing here derives them
	 * from the other fields.
	 */
	private int rssi;
	private boolean isNearBy;

	/**
	 * Leaves every field null, 0 or false.
	 */
	public KeyObject() {

	}

	public KeyObject(JSONObject obj) {
		// getString throws JSONException for a missing key, and the catch then stops copying.
		// Fields read before that key keep their values and all later ones stay null; a missing
		// KEYSTATUS, for example, leaves KEYSTATUS through KEYLOCKTYPE null.
		try {

			this.KEYUSERID = obj.getString("KEYUSERID");
			this.KEYLOCKID = obj.getString("KEYLOCKID");
			this.KEYLOCKPASSWORD = obj.getString("KEYLOCKPASSWORD");
			this.KEYACTIVEDATE = obj.getString("KEYACTIVEDATE");
			this.KEYCANUSETIMES = obj.getString("KEYCANUSETIMES");
			this.KEYLOCKNAME = obj.getString("KEYLOCKNAME");
			this.KEYUSERNAME = obj.getString("KEYUSERNAME");
			this.KEYSTATUS = obj.getString("KEYSTATUS");
			this.KEY_ID = obj.getString("KEY_ID");
			this.ADMINUSERID = obj.getString("ADMINUSERID");
			this.KEYLOCKMAC = obj.getString("KEYLOCKMAC");
			this.KEYLOCKTYPE = obj.getString("KEYLOCKTYPE");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getKEYUSERID() {
		return this.KEYUSERID;
	}

	public void setKEYUSERID(String kEYUSERID) {
		this.KEYUSERID = kEYUSERID;
	}

	public String getKEYLOCKID() {
		return this.KEYLOCKID;
	}

	public void setKEYLOCKID(String kEYLOCKID) {
		this.KEYLOCKID = kEYLOCKID;
	}

	public String getKEYLOCKPASSWORD() {
		return this.KEYLOCKPASSWORD;
	}

	public void setKEYLOCKPASSWORD(String kEYLOCKPASSWORD) {
		this.KEYLOCKPASSWORD = kEYLOCKPASSWORD;
	}

	public String getKEYACTIVEDATE() {
		return this.KEYACTIVEDATE;
	}

	public void setKEYACTIVEDATE(String kEYACTIVEDATE) {
		this.KEYACTIVEDATE = kEYACTIVEDATE;
	}

	public String getKEYCANUSETIMES() {
		return this.KEYCANUSETIMES;
	}

	public void setKEYCANUSETIMES(String kEYCANUSETIMES) {
		this.KEYCANUSETIMES = kEYCANUSETIMES;
	}

	public String getKEYLOCKNAME() {
		return this.KEYLOCKNAME;
	}

	public void setKEYLOCKNAME(String kEYLOCKNAME) {
		this.KEYLOCKNAME = kEYLOCKNAME;
	}

	public String getKEYUSERNAME() {
		return this.KEYUSERNAME;
	}

	public void setKEYUSERNAME(String kEYUSERNAME) {
		this.KEYUSERNAME = kEYUSERNAME;
	}

	public String getKEYSTATUS() {
		return this.KEYSTATUS;
	}

	public void setKEYSTATUS(String kEYSTATUS) {
		this.KEYSTATUS = kEYSTATUS;
	}

	public String getKEY_ID() {
		return this.KEY_ID;
	}

	public void setKEY_ID(String kEY_ID) {
		this.KEY_ID = kEY_ID;
	}

	public String getADMINUSERID() {
		return this.ADMINUSERID;
	}

	public void setADMINUSERID(String aDMINUSERID) {
		this.ADMINUSERID = aDMINUSERID;
	}

	public String getKEYLOCKMAC() {
		return this.KEYLOCKMAC;
	}

	public void setKEYLOCKMAC(String kEYLOCKMAC) {
		this.KEYLOCKMAC = kEYLOCKMAC;
	}

	public String getKEYLOCKTYPE() {
		return this.KEYLOCKTYPE;
	}

	public void setKEYLOCKTYPE(String kEYLOCKTYPE) {
		this.KEYLOCKTYPE = kEYLOCKTYPE;
	}

	public String getSOFTVERSION() {
		return SOFTVERSION;
	}

	public void setSOFTVERSION(String sOFTVERSION) {
		this.SOFTVERSION = sOFTVERSION;
	}

	public String getADDR() {
		return ADDR;
	}

	public void setADDR(String aDDR) {
		this.ADDR = aDDR;
	}

	public String getKEYSTARTDATE() {
		return KEYSTARTDATE;
	}

	public void setKEYSTARTDATE(String kEYSTARTDATE) {
		this.KEYSTARTDATE = kEYSTARTDATE;
	}

	public String getKEYRIGHTS() {
		return KEYRIGHTS;
	}

	public void setKEYRIGHTS(String kEYRIGHTS) {
		this.KEYRIGHTS = kEYRIGHTS;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public boolean isNearBy() {
		return isNearBy;
	}

	public void setNearBy(boolean isNearBy) {
		this.isNearBy = isNearBy;
	}

}
