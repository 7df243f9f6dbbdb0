package calbelia.mafamily.model;

import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.melvador.android.base.L;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.LocationTrackModel;
import calbelia.mafamily.entity.LocationTrackBean;
import calbelia.mafamily.utils.SPUtils;

/**
 * The TCP link to the server (SPUtils.getServerHost() and getTcpPort()): one connection, opened when
 * first needed and again when it broke or the setting changed, carrying one JSON request per line in
 * UDPSocket's format. A reader thread posts each answer line to every registered handler as UDPSocket
 * does, except an icon (60102), which it saves for UserLogoManager.
 */
public class TCPSocket {

	private static final String TAG = "TCPSocket";
	private static TCPSocket g_Socket = null;

	private final List<Handler> m_lstCallBackHandler = new ArrayList<Handler>();
	private final ExecutorService sender = Executors.newSingleThreadExecutor(UDPSocket.daemons(TAG));
	private Socket socket;
	private String server;

	public static synchronized TCPSocket getInstance() {
		if (g_Socket == null) {
			g_Socket = new TCPSocket();
		}
		return g_Socket;
	}

	public boolean registerCallBackHandler(Handler aHandler) {
		return UDPSocket.register(m_lstCallBackHandler, aHandler);
	}

	public boolean unregisterCallBackHandler(Handler aHandler) {
		return UDPSocket.unregister(m_lstCallBackHandler, aHandler);
	}

	/** date: "yyyy-MM-dd 00:00:00". */
	public void get_appdetails(String target, String date) {
		send("get_appdetails", "target", target, "date", date);
	}

	public void get_locationdetails(String target, String date) {
		send("get_locationdetails", "target", target, "date", date);
	}

	public void get_offlinelocation(String target, String date) {
		send("get_offlinelocation", "target", target, "date", date);
	}

	/** Sends the positions kept offline; once written they leave trackTable. */
	public void send_OfflineLocList(final List<LocationTrackBean> list) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				if (write(UDPSocket.request("send_OfflineLocList", null, null, new Object[] { "list", list }))) {
					LocationTrackModel.deleteTrack(FS.getInstance(), list.size());
				}
			}
		});
	}

	/** Uploads the JPEG at path as the own icon; the answer 30205 carries its new identity. */
	public void sendUpdateIcon(final String fid, final String uid, final String path) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				String data = "";
				try {
					File f = new File(path);
					byte[] b = new byte[(int) f.length()];
					DataInputStream in = new DataInputStream(new FileInputStream(f));
					in.readFully(b);
					in.close();
					data = Base64.encodeToString(b, Base64.NO_WRAP);
				} catch (IOException e) {
					L.e(TAG, "icon " + path + ": " + e);
				}
				write(UDPSocket.request("sendUpdateIcon", uid, fid, new Object[] { "data", data }));
			}
		});
	}

	/** Fetches target's icon unless its identity is still the one known ("0": none). */
	public void sendGetIcon(String fid, String target, String identity) {
		queue(fid, "sendGetIcon", "target", target, "identity", identity);
	}

	private void send(String cmd, Object... args) {
		queue(null, cmd, args);
	}

	private void queue(final String fid, final String cmd, final Object... args) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				write(UDPSocket.request(cmd, null, fid, args));
			}
		});
	}

	/** On the sender thread: writes one line, connecting (once more after a failure) when needed. */
	private boolean write(JsonObject q) {
		byte[] line = (q.toString() + "\n").getBytes(UDPSocket.UTF8);
		for (int i = 0; i < 2; i++) {
			try {
				String to = SPUtils.getServerHost() + ":" + SPUtils.getTcpPort();
				if (socket == null || socket.isClosed() || !to.equals(server)) {
					close(socket);
					final Socket s = new Socket(SPUtils.getServerHost(), SPUtils.getTcpPort());
					socket = s;
					server = to;
					UDPSocket.daemons(TAG).newThread(new Runnable() {
						@Override
						public void run() {
							read(s);
						}
					}).start();
				}
				OutputStream out = socket.getOutputStream();
				out.write(line);
				out.flush();
				return true;
			} catch (IOException e) {
				L.e(TAG, q.get("cmd").getAsString() + ": " + e);
				close(socket);
			}
		}
		return false;
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UDPSocket.UTF8));
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject m = UDPSocket.parse(line);
				if (m != null && m.get("what").getAsInt() == 60102) {
					saveIcon(m.getAsJsonObject("obj"));
				} else {
					UDPSocket.dispatch(m, m_lstCallBackHandler);
				}
			}
		} catch (IOException e) {
			L.e(TAG, "read: " + e);
		} finally {
			close(s);
		}
	}

	/** Writes the icon to the logo folder as uid_identity and hands it to UserLogoManager (40206). */
	private void saveIcon(JsonObject icon) {
		String uid = icon.get("uid").getAsString();
		String identity = icon.get("identity").getAsString();
		String name = uid + "_" + identity;
		File f = new File(UserLogoManager.getInstance().UserLogoFilesPath(), name);
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(Base64.decode(icon.get("data").getAsString(), Base64.DEFAULT));
			out.close();
		} catch (IOException e) {
			L.e(TAG, "icon " + name + ": " + e);
			return;
		}
		SPUtils.setMD5ImgUrl(uid, name);
		UserLogoManager.getInstance().addUserLogo(uid, identity);
	}

	private static void close(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException e) {
			// closed already
		}
	}
}
