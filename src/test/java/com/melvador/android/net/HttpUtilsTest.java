package com.melvador.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private HttpServer server;
	private volatile String seen;
	private boolean called;
	private boolean isResult;
	private String body;
	private Thread thread;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) >= 0) {
					buf.write(b);
				}
				seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + buf.toString("UTF-8");
				boolean fail = ex.getRequestURI().getPath().endsWith("fail.php");
				byte[] reply = (fail ? "no" : "{\"status\":\"true\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(fail ? 500 : 200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		SPUtils.setServer("127.0.0.1", 0, 0, server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private final HttpUtils.HttpResultCallback callback = new HttpUtils.HttpResultCallback() {
		@Override
		public void result(String url, boolean ok, String jsonStr) {
			called = true;
			isResult = ok;
			body = jsonStr;
			thread = Thread.currentThread();
		}
	};

	private void awaitCallback() throws InterruptedException {
		for (int i = 0; i < 500 && !called; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(called);
	}

	@Test
	public void postGoesToTheConfiguredServerAndAnswersOnTheMainThread() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", "13800000001");
		HttpUtils.startHttpPost("http://client.example/api/x.php?a=1", params, callback);
		awaitCallback();
		assertEquals("POST /api/x.php?a=1 uid=13800000001", seen);
		assertTrue(isResult);
		assertEquals("{\"status\":\"true\"}", body);
		assertSame(Looper.getMainLooper().getThread(), thread);
	}

	@Test
	public void getKeepsDoubleSlashAndReportsAFailedStatus() throws Exception {
		HttpUtils.startHttpGet("http://api.service.example//api/fail.php?1_2_x", callback);
		awaitCallback();
		assertEquals("GET //api/fail.php?1_2_x ", seen);
		assertFalse(isResult);
	}
}
