package com.evvito.wechat.model;

/**
 * The gateway's answer to a bill download, as HttpUtil.httpPostDownload fills it: the bill in
 * fileByte, or the JSON error answer.
 */
public class BillResponseWechat {
	private String errorCode;
	private byte[] fileByte;
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	public byte[] getFileByte() {
		return fileByte;
	}
	
	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
