/*
 * Tests WechatInterface on a fresh in-memory Derby table, created from the same script as the
 * example. Before each test the table gets two pending orders, A1 and A2, and after each test the
 * connection is closed. The tests cover inserting, storing the QR answer, settling by status and
 * reading back through the DAO, and they check results both through the DAO's getters and with
 * direct SELECTs. The last test wraps the connection in a proxy to count the statements the DAO
 * opens and to check that each is closed.
 */
package com.evvito.wechat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.evvito.wechat.common.CommonConstants;
import com.evvito.wechat.model.PaymentWechat;
import com.evvito.wechat.model.QRResponseWechat;
import com.evvito.wechat.model.ResponseDetailWechat;

/**
 * The DAO on an in-memory Derby database, the stand-in for DB2, made from sql/WECHAT_INTERFACE.sql.
 */
public class WechatInterfaceTest {
	/**
	 * Static and incremented per test, so each test opens a database with its own name (wechat1,
	 * wechat2 and so on). A reused in-memory name would keep the table and rows of an earlier test
	 * in the same JVM.
	 */
	private static int databases = 0;
	private Connection conn;
	private WechatInterface dao = new WechatInterface();

	@Before
	public void createTableWithTwoOrders() throws Exception {
		conn = DriverManager.getConnection("jdbc:derby:memory:wechat" + (++databases) + ";create=true");
		conn.createStatement().execute(new String(Files.readAllBytes(Paths.get("sql/WECHAT_INTERFACE.sql"))));
		dao.insertTransaction(conn, payment("A1"));
		dao.insertTransaction(conn, payment("A2"));
	}

	@After
	public void close() throws SQLException {
		conn.close();
	}

	/**
	 * The values set here, 7, HKD and 12.34, are the ones insertStoresAPendingRow reads back.
	 */
	private PaymentWechat payment(String orderId) {
		PaymentWechat pay = new PaymentWechat();
		pay.setOrderId(orderId);
		pay.setTrxType(CommonConstants.PAY_TYPE_WECHAT);
		pay.setShopperRefNo(7);
		pay.setCurrency(CommonConstants.CURRENCY_HONGKONG);
		pay.setAmount(12.34);
		pay.setRequestTimestamp(new Date());
		return pay;
	}

	/**
	 * Gives each status its own errorMessage, and a payDate so a settled row gets PAY_DATE.
	 */
	private ResponseDetailWechat status(String orderId, String code) {
		ResponseDetailWechat res = new ResponseDetailWechat();
		res.setOrderId(orderId);
		res.setResponseCode(code);
		res.setErrorMessage("message " + code);
		res.setPayDate(new Date());
		return res;
	}

	/**
	 * Fails unless the order has a row, and returns the cursor on that row so callers read columns
	 * directly.
	 */
	private ResultSet row(String orderId) throws SQLException {
		PreparedStatement sqlStatement = conn.prepareStatement("SELECT * FROM WECHAT_INTERFACE WHERE ORDER_ID=?");
		sqlStatement.setString(1, orderId);
		ResultSet rs = sqlStatement.executeQuery();
		assertTrue(rs.next());
		return rs;
	}

	@Test
	public void insertStoresAPendingRow() throws Exception {
		Map<Integer, Object> map = dao.getResponseMap(conn, "A1");
		assertEquals(CommonConstants.IS_VALID_N, map.get(CommonConstants.RESPONSE_KEY_VALID));
		assertEquals(CommonConstants.PAY_TYPE_WECHAT, map.get(CommonConstants.RESPONSE_KEY_TRX_TYPE));
		ResultSet rs = row("A1");
		assertEquals(7, rs.getInt("SHOPPER_REF_NO"));
		assertEquals("HKD", rs.getString("CURRENCY"));
		assertEquals(12.34, rs.getDouble("CHARGE_AMT"), 0);
		assertNotNull(rs.getTimestamp("CREATE_DATETIME"));
		// An unknown order gives an empty map, not null.
		assertTrue(dao.getResponseMap(conn, "NONE").isEmpty());
	}

	@Test
	public void qrAnswerIsStoredOnThePendingRow() throws Exception {
		QRResponseWechat res = new QRResponseWechat();
		res.setOrderId("A1");
		res.setErrorCode("0000");
		res.setErrorDesc("SUCCESS");
		res.setQrCodeId("http://localhost/pay/99");
		res.setResponseId("99");
		// Returns the number of rows updated: 1 here, and 0 at the unknown order below.
		assertEquals(1, dao.updateQRByOrderNo(conn, res));
		assertEquals("99", dao.getSyssnByOrderId(conn, "A1"));
		assertEquals("http://localhost/pay/99", row("A1").getString("QR_CODE"));
		// An unknown order has no serial number and gives null.
		assertNull(dao.getSyssnByOrderId(conn, "NONE"));
		res.setOrderId("NONE");
		assertEquals(0, dao.updateQRByOrderNo(conn, res));
	}

	@Test
	public void successSettlesOnceAndOtherCodesStayPending() throws Exception {
		assertEquals(1, dao.updateStatusByOrderNo(conn, status("A1", CommonConstants.STATUS_CODE_SUCCESS)));
		assertEquals(CommonConstants.IS_VALID_Y, dao.getResponseMap(conn, "A1").get(CommonConstants.RESPONSE_KEY_VALID));
		assertNotNull(row("A1").getTimestamp("PAY_DATE"));
		// A second success on an already settled row updates 0 rows, so an order settles only
		// once.
		assertEquals(0, dao.updateStatusByOrderNo(conn, status("A1", CommonConstants.STATUS_CODE_SUCCESS)));

		// An in-progress code still updates one row and stores "1143", but leaves IS_VALID N and
		// PAY_DATE null.
		assertEquals(1, dao.updateStatusByOrderNo(conn, status("A2", CommonConstants.STATUS_CODE_TRANSACTION_INPROGRESS_1)));
		ResultSet rs = row("A2");
		assertEquals(CommonConstants.IS_VALID_N, rs.getString("IS_VALID"));
		assertNull(rs.getTimestamp("PAY_DATE"));
		assertEquals("1143", rs.getString("RESPONSE_CODE"));
	}

	@Test
	public void everyStatementIsClosed() throws Exception {
		List<Statement> statements = new ArrayList<Statement>();
		// Forwards every call to the real connection and records each Statement returned, whether
		// plain or prepared.
		Connection tracked = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					Object result = method.invoke(conn, args);
					if (result instanceof Statement) {
						statements.add((Statement) result);
					}
					return result;
				});
		dao.insertTransaction(tracked, payment("A3"));
		dao.getSyssnByOrderId(tracked, "A3");
		dao.getResponseMap(tracked, "A3");
		// Three DAO calls opening one statement each; since closedness is checked after they
		// return, each method must close its statement itself.
		assertEquals(3, statements.size());
		for (Statement statement : statements) {
			assertTrue(statement.isClosed());
		}
	}
}
