package calbelia.mafamily.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** A second phone in a test: a raw UDP client speaking the server's JSON. */
public final class Phone {

	private final DatagramSocket socket;
	private final int port;

	public Phone(int port) throws IOException {
		this.port = port;
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socket.setSoTimeout(5000);
	}

	/** args: names and values. */
	public void send(String cmd, String from, String... args) throws IOException {
		JsonObject q = new JsonObject();
		q.addProperty("cmd", cmd);
		q.addProperty("from", from);
		for (int i = 0; i < args.length; i += 2) {
			q.addProperty(args[i], args[i + 1]);
		}
		byte[] b = q.toString().getBytes("UTF-8");
		socket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
	}

	/** Logs tel in (password tel); the obj of the login reply, 10000 for a parent or 30303 for a child. */
	public JsonObject login(String tel, int reply) throws IOException {
		send("sendLoginRequest", "", "user", tel, "pwd", tel);
		return await(reply);
	}

	/** The obj of the next message with code what, skipping the others; null when it is not an object. */
	public JsonObject await(int what) throws IOException {
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			JsonObject m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), "UTF-8")).getAsJsonObject();
			if (m.get("what").getAsInt() == what) {
				return m.has("obj") && m.get("obj").isJsonObject() ? m.getAsJsonObject("obj") : null;
			}
		}
	}

	public void close() {
		socket.close();
	}
}
