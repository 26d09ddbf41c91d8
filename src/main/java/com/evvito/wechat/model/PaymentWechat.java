/*
 * Holds one payment order for WechatInterface.insertTransaction. The test reads shopperRefNo back
 * from SHOPPER_REF_NO, currency from CURRENCY and amount from CHARGE_AMT, and the new row is
 * pending until a success status settles it.
 */
package com.evvito.wechat.model;

import java.util.Date;

/**
 * A payment order as WechatInterface.insertTransaction stores it in WECHAT_INTERFACE.
 */
public class PaymentWechat {
	private String orderId;
	private String trxType;
	private String currency;
	private int shopperRefNo;
	/**
	 * A double, so callers round it first; WechatExample passes it through QRUtil.format2Decimal,
	 * and 12.34 reads back exactly.
	 */
	private double amount;
	private Date requestTimestamp;
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getTrxType() {
		return trxType;
	}
	
	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public int getShopperRefNo() {
		return shopperRefNo;
	}
	
	public void setShopperRefNo(int shopperRefNo) {
		this.shopperRefNo = shopperRefNo;
	}
	
	public double getAmount() {
		return amount;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public Date getRequestTimestamp() {
		return requestTimestamp;
	}
	
	public void setRequestTimestamp(Date requestTimestamp) {
		this.requestTimestamp = requestTimestamp;
	}
}
