package calbelia.mafamily.utils;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.server.BackendServer;

/**
 * For the tests: the backend stand-in on free ports with the server setting pointing at it, accounts made over
 * UDP the way the app makes them, and a Handler that collects what the helpers post.
 */
public class StandIn {

	final BackendServer server;
	final List<Message> got = new ArrayList<Message>();
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	public StandIn() throws Exception {
		// the screens of earlier tests stay registered on the socket singletons: they would answer this test's replies
		((List<?>) ReflectionHelpers.getField(UDPSocket.getInstance(FS.getInstance()), "m_lstCallBackHandler")).clear();
		((List<?>) ReflectionHelpers.getField(TCPSocket.getInstance(), "m_lstCallBackHandler")).clear();
		newDatabase();
		server = BackendServer.start();
		SPUtils.setServer("127.0.0.1", server.udpPort(), server.tcpPort(), server.httpPort());
	}

	/** Registers tel (password tel) as the admin of a new family. */
	public void register(String tel) throws Exception {
		String key = udp("{\"cmd\":\"sendRegistered\",\"tel\":\"" + tel + "\",\"pwd\":\"" + tel + "\"}")
				.getAsJsonObject("obj").get("key").getAsString();
		udp("{\"cmd\":\"sendRegisteredKey\",\"tel\":\"" + tel + "\",\"key\":\"" + key + "\"}");
	}

	/** Adds tel (password tel) to the family of admin, role "1" or "2". */
	public void addMember(String admin, String tel, String role) throws Exception {
		udp("{\"cmd\":\"sendAddMemberRequest\",\"from\":\"" + admin + "\",\"tel\":\"" + tel + "\",\"pwd\":\"" + tel
				+ "\",\"role\":\"" + role + "\"}");
	}

	private static JsonObject udp(String request) throws Exception {
		DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			s.setSoTimeout(5000);
			byte[] b = request.getBytes("UTF-8");
			s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), SPUtils.getUdpPort()));
			DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
			s.receive(p);
			return JsonParser.parseString(new String(p.getData(), 0, p.getLength(), "UTF-8")).getAsJsonObject();
		} finally {
			s.close();
		}
	}

	/** Runs the main looper until a message has come, and takes the first one. */
	public Message next() throws InterruptedException {
		for (int i = 0; i < 500 && got.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no message", !got.isEmpty());
		return got.remove(0);
	}

	/** Logs in as tel with the app's login (the keys go to SPUtils). */
	public void login(String tel) throws InterruptedException {
		MyTaskUtils.getInstance().loginInfo2(tel, tel, handler);
		next();
	}

	/** Logs in as tel and keeps the login and its data, as the app finds them when it starts after a login. */
	public void loggedIn(String tel) throws InterruptedException {
		login(tel);
		SPUtils.setLoginState(true);
		SPUtils.setDataKeepTag(true);
	}

	/** Runs the main looper, with replies arriving, until an alert dialog other than shown is the latest. */
	public static AlertDialog dialogAfter(Dialog shown) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != shown && !(d instanceof ProgressDialog)) {
				return d;
			}
			Thread.sleep(20);
		}
		fail("no dialog");
		return null;
	}

	/** Runs the main looper, with replies arriving, until an activity of cls is started (others are passed over). */
	public static Intent started(Class<?> cls) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(FS.getInstance()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					return next;
				}
			}
			Thread.sleep(20);
		}
		fail("not started: " + cls.getName());
		return null;
	}

	/** Clicks the view of act that shows text, as the user taps it. */
	public static void click(Activity act, String text) {
		ArrayList<View> views = new ArrayList<View>();
		act.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : views) {
			if (v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail("no " + text);
	}

	public static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Points the app's HTTP requests at port, or with 0 at a closed port, out of reach; gives the port they went to. */
	public static int http(int port) throws Exception {
		int was = SPUtils.getHttpPort();
		if (port == 0) {
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			port = closed.getLocalPort();
		}
		SPUtils.setServer("127.0.0.1", SPUtils.getUdpPort(), SPUtils.getTcpPort(), port);
		return was;
	}

	/** Clicks button and gives the code that the stand-in's SMS service texts to number, read from its log. */
	public static String sms(View button, String number) throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true, "UTF-8"));
		Matcher sms = Pattern.compile("SMS to " + number + ": (\\d+)").matcher("");
		try {
			button.performClick();
			for (int i = 0; i < 250 && !sms.reset(log.toString("UTF-8")).find(); i++) {
				Thread.sleep(20);
			}
		} finally {
			System.setOut(out);
		}
		return sms.group(1);
	}

	/** Runs the main looper for about ms, with replies arriving. */
	public static void idle(long ms) throws InterruptedException {
		for (long i = 0; i < ms; i += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Idles until the latest toast is text; gives the latest toast. */
	public static String toast(String text) throws InterruptedException {
		for (int i = 0; i < 500 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			idle(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the service each start until one with action (the others are the service's own, delivered too). */
	public static void deliver(ServiceController<?> service, String action) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(FS.getInstance()).getNextStartedService()) != null) {
				service.withIntent(started).startCommand(0, 0);
				if (action.equals(started.getAction())) {
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("not started: " + action);
	}

	/** The views of type cls that ctx's window manager lays over the other windows. */
	public static List<View> overlays(Context ctx, Class<?> cls) {
		List<View> found = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			if (cls.isInstance(v)) {
				found.add(v);
			}
		}
		return found;
	}

	/** The message of a dialog that dialogAfter gave. */
	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	public void stop() {
		server.stop();
		newDatabase();
		// late ticks and replies still reach the views this test left on the screen: detached, they are not laid
		// out while the next test's application is not there yet
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/** The database singleton keeps the first test's database: the next use opens this test's. */
	private static void newDatabase() {
		ReflectionHelpers.setStaticField(DBMain.class, "instance", null);
	}
}
