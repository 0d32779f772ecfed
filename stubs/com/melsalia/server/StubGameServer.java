package com.melsalia.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the game's server, which cannot be had: a plain TCP server keeping accounts in
 * memory, for the online natives (src/main/jni/net.c) and GameEngine.ConnectGameSvr.
 * Run: java com.melsalia.server.StubGameServer PORT [NAME:PASSWORD ...]; tests start it
 * in-process. The client finds it through the system properties pig.server.host/pig.server.port.
 *
 * Packets, both ways: 129 bytes, byte 0 the type, NUL-filled; texts UTF-8, NUL-padded.
 * Client to server:
 *   'L' log in: name 1..20, password 21..40
 *   'Q' quick registration
 *   'R' registration: name 1..20, password 21..32, flag 63 (not used here)
 *   'h' heartbeat; 'f' leave the table; other types (table play) are not served
 * Server to client:
 *   'q' log-in accepted, the room list: 1 room count n, 2..3 players online (big-endian), then
 *       room i at 4+12i: 2 bytes its players, 10 bytes its name. Every player online is in the
 *       first room (there are no tables here).
 *   'o' the answer to 'h': the online counts, laid out as 'q'
 *   'w' log-in refused, then the connection closes: 1 the reason (1 already logged in, 3 wrong
 *       name or password), its text from 2
 *   'Q' the new account, then the connection closes: 1 = 1, name 2..21, password 22..33
 *   'R' the registration's result, then the connection closes: 1 = 1 accepted, 0 refused (the
 *       name is taken), text from 2
 *   'f' the answer to 'f': back in the room list
 *   'd' a notice (notice(text)) to everyone logged in: text from 2
 * The statistics hello of ConnectGameSvr comes to the same port: 12 bytes, byte 0 = 0. It is
 * answered with type 1, the update notice (updateUrl's ASCII from 1), and type 2, the data type
 * (1 = dataType); the connection stays open until the client closes it.
 */
public class StubGameServer {
	static final int SIZE = 129;
	static final String[] ROOMS = { "初级场", "中级场", "高级场" };

	final String updateUrl = "http://www.cardhall.example/pig.apk";
	final int dataType = 35;
	public volatile int heartbeats = 0;

	final ServerSocket server;
	final Map<String, String> accounts = new ConcurrentHashMap<>();
	final Map<String, OutputStream> online = new ConcurrentHashMap<>();
	final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	final Random random = new Random();
	int nextGuest = 1001;

	public StubGameServer(int port) throws IOException {
		server = new ServerSocket(port);
		Thread t = new Thread(this::accept);
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		StubGameServer s = new StubGameServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] a = args[i].split(":", 2);
			s.addAccount(a[0], a[1]);
		}
		Thread.currentThread().join();
	}

	public void addAccount(String name, String password) {
		accounts.put(name, password);
	}

	/** Sends the notice 'd' to everyone logged in. */
	public void notice(String text) {
		for (OutputStream out : online.values()) {
			send(out, reply('d', 0, text));
		}
	}

	/** Stops listening and ends every connection. */
	public void close() throws IOException {
		server.close();
		for (Socket s : sockets) {
			s.close();
		}
	}

	void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				sockets.add(s);
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException closed) {
		}
	}

	void serve(Socket s) {
		String name = null;
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			byte[] p = new byte[SIZE];
			int type = in.read();
			if (type == 0) {
				in.readNBytes(11);
				byte[] url = updateUrl.getBytes(StandardCharsets.US_ASCII);
				byte[] n = new byte[SIZE];
				n[0] = 1;
				System.arraycopy(url, 0, n, 1, Math.min(url.length, 120));
				send(out, n);
				send(out, reply(2, dataType, ""));
				while (in.read() >= 0) {
				}
				return;
			}
			while (type >= 0 && in.readNBytes(p, 1, SIZE - 1) == SIZE - 1) {
				if (type == 'L') {
					String n = field(p, 1, 20);
					if (!field(p, 21, 20).equals(accounts.get(n))) {
						send(out, reply('w', 3, "用户名或者密码错误。"));
						return;
					}
					if (online.putIfAbsent(n, out) != null) {
						send(out, reply('w', 1, "已经登录的账号。"));
						return;
					}
					name = n;
					send(out, rooms('q'));
				} else if (type == 'Q') {
					String pwd = Integer.toString(100000 + random.nextInt(900000));
					String n;
					synchronized (this) {
						do {
							n = "guest" + nextGuest++;
						} while (accounts.putIfAbsent(n, pwd) != null);
					}
					byte[] r = reply('Q', 1, "");
					put(r, 2, n, 20);
					put(r, 22, pwd, 12);
					send(out, r);
					return;
				} else if (type == 'R') {
					String n = field(p, 1, 20);
					boolean ok = accounts.putIfAbsent(n, field(p, 21, 12)) == null;
					send(out, ok ? reply('R', 1, "注册成功。") : reply('R', 0, "用户名已被使用，请换一个。"));
					return;
				} else if (type == 'h' && name != null) {
					heartbeats++;
					send(out, rooms('o'));
				} else if (type == 'f' && name != null) {
					send(out, reply('f', 0, ""));
				}
				type = in.read();
			}
		} catch (IOException ended) {
		} finally {
			sockets.remove(s);
			if (name != null) {
				online.remove(name);
			}
		}
	}

	byte[] rooms(int type) {
		byte[] r = reply(type, ROOMS.length, "");
		int players = online.size();
		r[2] = (byte) (players >> 8);
		r[3] = (byte) players;
		r[4] = (byte) (players >> 8);
		r[5] = (byte) players;
		for (int i = 0; i < ROOMS.length; i++) {
			put(r, 6 + 12 * i, ROOMS[i], 10);
		}
		return r;
	}

	static byte[] reply(int type, int b1, String text) {
		byte[] r = new byte[SIZE];
		r[0] = (byte) type;
		r[1] = (byte) b1;
		put(r, 2, text, SIZE - 2);
		return r;
	}

	/** Puts the UTF-8 of text at p[at..at+max-1], whole chars only. */
	static void put(byte[] p, int at, String text, int max) {
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			byte[] c = text.substring(i, i + 1).getBytes(StandardCharsets.UTF_8);
			if (n + c.length > max) {
				break;
			}
			System.arraycopy(c, 0, p, at + n, c.length);
			n += c.length;
		}
	}

	static String field(byte[] p, int at, int max) {
		int n = 0;
		while (n < max && p[at + n] != 0) {
			n++;
		}
		return new String(p, at, n, StandardCharsets.ISO_8859_1);
	}

	static void send(OutputStream out, byte[] p) {
		try {
			synchronized (out) {
				out.write(p);
				out.flush();
			}
		} catch (IOException ended) {
		}
	}
}
