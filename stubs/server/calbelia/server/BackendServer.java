/*
 * Stand-in for the app's backend, the family server the app talks to over UDP, TCP and HTTP.
 * It binds only to 127.0.0.1, on free ports, and keeps all state in memory (State). It computes
 * every answer from the requests and that state.
 *
 * Wire format (UDP datagram, or one line on a TCP connection, UTF-8 JSON):
 *   request  {"cmd":"<the client's send method>","from":"<sender uid>","fid":"<sender fid>", ...named args}
 *   reply or push  {"what":<code>,"arg1":<int>,"arg2":<int>,"obj":<json, left out when null>}
 * UDP replies go to the datagram's source address. Pushes go to the last UDP address seen from a uid.
 * A TCP connection takes one request per line and answers with lines on the same connection.
 * HTTP (Http) serves the paths the app names, whatever host its URL had.
 */
package calbelia.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class BackendServer implements State.Out {

	private static final Gson GSON = new Gson();

	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final HttpServer http;
	private final ScheduledExecutorService timer;
	private final State state;
	private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());
	private volatile boolean running = true;

	private BackendServer() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(new InetSocketAddress(lo, 0));
		tcp = new ServerSocket(0, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}
		};
		timer = Executors.newSingleThreadScheduledExecutor(daemons);
		state = new State(this, timer, "http://127.0.0.1:" + http.getAddress().getPort());
		final Http api = new Http(state);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				api.handle(ex);
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4, daemons));
	}

	/** Binds UDP, TCP and HTTP on 127.0.0.1, each on a free port, and starts serving. */
	public static BackendServer start() throws IOException {
		final BackendServer s = new BackendServer();
		s.http.start();
		daemon(new Runnable() {
			public void run() {
				s.udpLoop();
			}
		});
		daemon(new Runnable() {
			public void run() {
				s.acceptLoop();
			}
		});
		return s;
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		running = false;
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (connections) {
			for (Socket s : connections) {
				close(s);
			}
		}
		http.stop(0);
		timer.shutdownNow();
	}

	public void send(SocketAddress to, State.Msg m) {
		byte[] b = GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
		try {
			udp.send(new DatagramPacket(b, b.length, to));
		} catch (IOException e) {
			// the device is gone; UDP loses it
		}
	}

	private void udpLoop() {
		byte[] buf = new byte[65536];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				return;
			}
			JsonObject req = parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
			for (State.Msg m : answer(req, p.getSocketAddress())) {
				send(p.getSocketAddress(), m);
			}
		}
	}

	private void acceptLoop() {
		while (running) {
			final Socket s;
			try {
				s = tcp.accept();
			} catch (IOException e) {
				return;
			}
			connections.add(s);
			daemon(new Runnable() {
				public void run() {
					serve(s);
				}
			});
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				StringBuilder sb = new StringBuilder();
				for (State.Msg m : answer(parse(line), null)) {
					sb.append(GSON.toJson(m)).append('\n');
				}
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			connections.remove(s);
			close(s);
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}

	/** The replies to one request; none to one that is not JSON or that the state cannot take. */
	private List<State.Msg> answer(JsonObject req, SocketAddress from) {
		try {
			if (req != null) {
				return state.handle(req, from);
			}
		} catch (RuntimeException e) {
			// a malformed request gets no answer
		}
		return Collections.emptyList();
	}

	private static JsonObject parse(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		t.start();
	}
}
