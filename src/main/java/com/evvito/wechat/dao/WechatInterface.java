/*
 * Stores payment transactions in table WECHAT_INTERFACE, keyed by ORDER_ID, through a JDBC
 * Connection the caller passes in; no method commits or closes it. insertTransaction adds a row
 * with IS_VALID N; updateQRByOrderNo later stores the QR response, and updateStatusByOrderNo
 * stores the final result. Both updates match only rows still at N, so once a row is marked Y it
 * is not changed again. getSyssnByOrderId and getResponseMap read stored values back. Only
 * insertTransaction passes SQLException on; the other methods log it and return 0, null or an
 * empty map.
 */
package com.evvito.wechat.dao;

import com.evvito.wechat.common.CommonConstants;
import com.evvito.wechat.model.PaymentWechat;
import com.evvito.wechat.model.QRResponseWechat;
import com.evvito.wechat.model.ResponseDetailWechat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WechatInterface {
	private Logger log = Logger.getLogger(WechatInterface.class);
	
	/**
	 * The SQLException is passed to the caller, so a failed insert is not hidden; the statement is
	 * closed in finally either way.
	 */
	public void insertTransaction(Connection conn, PaymentWechat pay)
			throws SQLException {

		// Parameter positions follow the column list in order, so a column added or moved must be
		// changed in both places.
		int index = 1;
		PreparedStatement sqlStatement = null;

		try {
			String strSql = "INSERT INTO "
					+ "WECHAT_INTERFACE(ORDER_ID, TRX_TYPE, SHOPPER_REF_NO, CURRENCY, CHARGE_AMT, IS_VALID, CREATE_DATETIME) "
					+ "VALUES (?,?,?,?,?,?,?)";
			sqlStatement = conn.prepareStatement(strSql);

			// Insert WECHAT_INTERFACE data
			sqlStatement.setString(index++, pay.getOrderId());
			sqlStatement.setString(index++, pay.getTrxType());
			sqlStatement.setInt(index++, pay.getShopperRefNo());
			sqlStatement.setString(index++, pay.getCurrency());
			sqlStatement.setDouble(index++, pay.getAmount());
			sqlStatement.setString(index++, CommonConstants.IS_VALID_N);
			// Converts the request date to a SQL Timestamp through its milliseconds; a null
			// request timestamp throws NullPointerException, which is not caught here.
			sqlStatement.setTimestamp(index++, new Timestamp(pay
					.getRequestTimestamp().getTime()));

			log.info(sqlStatement.executeUpdate() + "  transaction record inserted. Order ID[" + pay.getOrderId() + "]");
		} catch (SQLException e) {
			// Rethrown unchanged; the catch only lets the finally block close the statement first.
			throw e;
		} finally {
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Returns the count of rows changed; 0 means either no row with this ORDER_ID is still at N,
	 * or the update failed and was logged.
	 */
	public int updateQRByOrderNo(Connection conn, QRResponseWechat res) {
		int updatedRecords = 0;
		PreparedStatement sqlStatement = null;
		String sql = null;

		int index = 1;
		try {
			sql = " UPDATE WECHAT_INTERFACE"
					+ " SET RESPONSE_CODE=?, RESPONSE_MSG=?, QR_CODE=?, SYSSN=?, "
					+ " MODIFY_DATETIME=CURRENT TIMESTAMP"
					+ " WHERE ORDER_ID=?"
					+ " AND IS_VALID = ?";
			// MODIFY_DATETIME is set by the database clock inside the SQL, not by a parameter.
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(index++, res.getErrorCode());
			sqlStatement.setString(index++, res.getErrorDesc());
			sqlStatement.setString(index++, res.getQrCodeId());
			// The response id is stored as SYSSN, the value getSyssnByOrderId later returns.
			sqlStatement.setString(index++, res.getResponseId());
			sqlStatement.setString(index++, res.getOrderId());
			// The IS_VALID = N condition keeps a QR response from overwriting a row that is
			// already marked Y.
			sqlStatement.setString(index++, CommonConstants.IS_VALID_N);
			updatedRecords = sqlStatement.executeUpdate();

			System.out.println(updatedRecords + " record(s) Updated for QR's status");
		} catch (SQLException e) {
			log.error("Update STATUS fail for Order No["
					+ res.getOrderId() + "]");
			log.error(e.getMessage(), e);
		} finally {
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}

		return updatedRecords;
	}
	
	/**
	 * Records the final result of an order and returns the number of rows changed, 0 on no match
	 * or on a logged SQLException.
	 */
	public int updateStatusByOrderNo(Connection conn, ResponseDetailWechat res) {
		int updatedRecords = 0;
		PreparedStatement sqlStatement = null;
		String sql = null;

		int index = 1;
		try {
			sql = " UPDATE WECHAT_INTERFACE"
					+ " SET RESPONSE_CODE=?, RESPONSE_MSG=?, "
					+ " IS_VALID=?, PAY_DATE=?, "
					+ " MODIFY_DATETIME=CURRENT TIMESTAMP"
					+ " WHERE ORDER_ID=?"
					+ " AND IS_VALID = ?";
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(index++, res.getResponseCode());
			sqlStatement.setString(index++, res.getErrorMessage());
			// IS_VALID becomes Y only when the response code equals "0000", ignoring case; for
			// example, "1143" writes N, so the row still matches a later update. A null response
			// code throws NullPointerException, which is not caught.
			sqlStatement.setString(index++, res.getResponseCode().equalsIgnoreCase(CommonConstants.STATUS_CODE_SUCCESS)? CommonConstants.IS_VALID_Y : CommonConstants.IS_VALID_N);
			if (res.getResponseCode().equalsIgnoreCase(CommonConstants.STATUS_CODE_SUCCESS)) {
				// On success a pay date is required; a null one throws NullPointerException here.
				sqlStatement.setTimestamp(index++, new Timestamp(res.getPayDate().getTime()));
			} else {
				// On any other code PAY_DATE is set to SQL NULL.
				sqlStatement.setNull(index++, Types.TIMESTAMP);
			}
			sqlStatement.setString(index++, res.getOrderId());
			sqlStatement.setString(index++, CommonConstants.IS_VALID_N);
			updatedRecords = sqlStatement.executeUpdate();

			log.info(updatedRecords + "  transaction status updated. Order No["
					+ res.getOrderId() + "]");
		} catch (SQLException e) {
			log.error("Update STATUS fail for Order No["
					+ res.getOrderId() + "]");
			log.error(e.getMessage(), e);
		} finally {
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}

		return updatedRecords;
	}

	/**
	 * Returns null when no row matches, when SYSSN is null, or when the query fails.
	 */
	public String getSyssnByOrderId(Connection conn, String orderId) {
		String syssn = null;
		
        PreparedStatement sqlStatement = null;
        ResultSet rs = null;
    	String sql = null;
        
		try {
			sql = "SELECT SYSSN FROM WECHAT_INTERFACE WHERE ORDER_ID=? ";
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(1, orderId);
			rs = sqlStatement.executeQuery();

			// If more than one row shares the ORDER_ID, only the first returned is read.
			if (rs.next()) {
				syssn = rs.getString("SYSSN");
			}
		} catch(SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			// The result set is closed before its statement, and each close error is ignored so
			// the other close still runs.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		
		return syssn;
	}
	
	
	/**
	 * Returns an empty map when no row matches or the query fails, so callers should check for
	 * missing keys.
	 */
	public Map<Integer, Object> getResponseMap(Connection conn, String orderId) {
		Map<Integer, Object> responseMap = new HashMap<Integer, Object>();
		
        PreparedStatement sqlStatement = null;
        ResultSet rs = null;
    	String sql = null;
        
		try {
			sql = "SELECT IS_VALID, TRX_TYPE FROM WECHAT_INTERFACE WHERE ORDER_ID=? ";
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(1, orderId);
			rs = sqlStatement.executeQuery();

			if (rs.next()) {
				// IS_VALID is stored as the raw object the driver returns, not converted to a
				// String.
				responseMap.put(CommonConstants.RESPONSE_KEY_VALID, rs.getObject("IS_VALID"));
				// trim removes surrounding spaces from the stored type; a null TRX_TYPE throws
				// NullPointerException, which only SQLException handling does not catch.
				responseMap.put(CommonConstants.RESPONSE_KEY_TRX_TYPE, rs.getString("TRX_TYPE").trim());
			}
		} catch(SQLException e) {
			log.error(e.getMessage(), e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
			}
			if (sqlStatement != null) {
				try {
					sqlStatement.close();
				} catch (SQLException e) {
					// ignore
				}
			}
		}
		
		return responseMap;
	}
}
