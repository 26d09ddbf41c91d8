/*
 * Carries a status answer to WechatInterface.updateStatusByOrderNo, which updates the row with
 * this orderId.
 */
package com.evvito.wechat.model;

import java.util.Date;

/**
 * The gateway's status of an order, as WechatInterface.updateStatusByOrderNo settles it.
 */
public class ResponseDetailWechat {
	/**
	 * Only the success code settles the row; any other code, such as 1143, is stored while
	 * IS_VALID stays N.
	 */
	private String responseCode;
	private String errorMessage;
	private String orderId;
	private Date payDate;
	
	public String getResponseCode() {
		return responseCode;
	}
	
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public Date getPayDate() {
		return payDate;
	}
	
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
}
