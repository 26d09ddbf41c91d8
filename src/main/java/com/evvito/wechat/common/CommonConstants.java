/*
 * Shared constant values: the Y and N validity flags for the interface table, status codes and
 * messages, payment type and currency codes, integer keys for the response map, a timestamp
 * format, company codes and a content separator.
 */
package com.evvito.wechat.common;

import java.text.SimpleDateFormat;

public class CommonConstants {
	
	/**
	 * A new row is inserted with N, and only a success response code ("0000") turns IS_VALID into
	 * Y.
	 */
	public static final String IS_VALID_Y = "Y";
	public static final String IS_VALID_N = "N";
	
	public static final String STATUS_CODE_SUCCESS = "0000";
	public static final String STATUS_CODE_UNAUTHORIZE = "-1";
	public static final String STATUS_CODE_BILL_DATE_ERROR = "-2";
	public static final String STATUS_CODE_TRANSACTION_INPROGRESS_1 = "1143";
	public static final String STATUS_CODE_TRANSACTION_INPROGRESS_2 = "1145";
	
	public static final String STATUS_MESSAGE_UNAUTHORIZE = "UNAUTHORIZE";
	public static final String STATUS_MESSAGE_BILL_DATE_ERROR = "DATE MUST BEFORE TODAY";
	public static final String PAY_TYPE_WECHAT = "800201";
	public static final String PAY_TYPE_ALIPAY = "801501";
	public static final String CURRENCY_HONGKONG = "HKD";
	public static final String CURRENCY_CHINA = "CNY";
	
	public static final String GOOD_NAME_SALES = "SALES";
	
	/**
	 * Keys of the map filled by WechatInterface.getResponseMap: 1 holds the IS_VALID value and 2
	 * holds the trimmed TRX_TYPE.
	 */
	public static final int RESPONSE_KEY_VALID = 1;
	public static final int RESPONSE_KEY_TRX_TYPE = 2;
	
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static final String COMPANY_NAME_HONG_KONG = "HK";
	public static final String COMPANY_NAME_HK_OVERSEA = "HVM";
	public static final String HTTP_CONTENT_SEPERATOR = "~";

}
