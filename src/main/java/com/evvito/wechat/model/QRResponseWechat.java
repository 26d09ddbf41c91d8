/*
 * Carries the QR answer, mapped from its JSON body by Jackson, into
 * WechatInterface.updateQRByOrderNo, which finds the row by orderId.
 */
package com.evvito.wechat.model;

/**
 * The gateway's answer to a QR code request, as WechatInterface.updateQRByOrderNo stores it.
 */
public class QRResponseWechat {
	private String errorCode;
	private String errorDesc;
	/**
	 * The payment link that QRUtil.getQRCode turns into an image; it is stored in QR_CODE.
	 */
	private String qrCodeId;
	/**
	 * The gateway's serial number, read back later by getSyssnByOrderId.
	 */
	private String responseId;
	private String orderId;
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public String getErrorDesc() {
		return errorDesc;
	}
	
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}
	
	public String getQrCodeId() {
		return qrCodeId;
	}
	
	public void setQrCodeId(String qrCodeId) {
		this.qrCodeId = qrCodeId;
	}
	
	public String getResponseId() {
		return responseId;
	}
	
	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
