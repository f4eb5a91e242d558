/*
 * Mutable record of one VIP purchase option, with its id, price, sale, summary, title and vision
 * all stored as strings. Price and sale values are kept as text and are never parsed here. Only
 * the implicit constructor exists, so each field is null until it is set.
 */
package com.cysatra.soundmaker.bean;

public class VipBuyInfo {
	private String VipID;
	private String VipPrice;
	private String VipSale;
	private String VipSummary;
	private String VipTitle;
	private String VipVision;

	public String getVipID() {
		return VipID;
	}

	public String getVipPrice() {
		return VipPrice;
	}

	public String getVipSale() {
		return VipSale;
	}

	public String getVipSummary() {
		return VipSummary;
	}

	public String getVipTitle() {
		return VipTitle;
	}

	public String getVipVision() {
		return VipVision;
	}

	public void setVipID(String vipID) {
		VipID = vipID;
	}

	public void setVipPrice(String vipPrice) {
		VipPrice = vipPrice;
	}

	public void setVipSale(String vipSale) {
		VipSale = vipSale;
	}

	public void setVipSummary(String vipSummary) {
		VipSummary = vipSummary;
	}

	public void setVipTitle(String vipTitle) {
		VipTitle = vipTitle;
	}

	public void setVipVision(String vipVision) {
		VipVision = vipVision;
	}
	
}
