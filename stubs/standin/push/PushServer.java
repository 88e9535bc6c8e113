// Stand-in for the push server: a TCP server on 127.0.0.1 speaking the push client's framing
// (int length of the rest, byte type 0 request / 1 response / 2 push, int request id, short
// command, int result code, struct bytes). It answers register and heartbeat, takes reports, and
// pushes the messages its user gives it to every connection; with none open, they wait for the
// next register.
package standin.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
	private static final byte TYPE_RESPONSE = 1;
	private static final byte TYPE_PUSH = 2;
	private static final int CMD_REGISTER = 1;
	private static final int CMD_HEARTBEAT = 2;
	private static final int CMD_REPORT = 3;
	private static final int CMD_PUSH = 4;

	private final ServerSocket mServer = new ServerSocket();
	private final List<Socket> mClients = new CopyOnWriteArrayList<Socket>();
	private final List<byte[]> mWaiting = new ArrayList<byte[]>();
	private final List<String> mReceived = new CopyOnWriteArrayList<String>();

	private PushServer(int port) throws IOException {
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress("127.0.0.1", port));
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket socket = mServer.accept();
						mClients.add(socket);
						daemon(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						});
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	/** Starts a server listening on 127.0.0.1:port. */
	public static PushServer start(int port) throws IOException {
		return new PushServer(port);
	}

	/** Stops listening and closes every connection. */
	public void stop() {
		close(mServer);
		for (Socket socket : mClients) {
			close(socket);
		}
		mClients.clear();
	}

	/**
	 * What the server took, in order: "register APPID BID DEVICEID", "heartbeat INTERVAL",
	 * "report TYPE RESULT", "unknown COMMAND".
	 */
	public List<String> getReceived() {
		return mReceived;
	}

	/** Pushes a message to every connection; returns how many got it (0: it waits). */
	public synchronized int push(String title, String content, String url) {
		JceOutputStream body = new JceOutputStream();
		body.write(title, 0);
		body.write(content, 1);
		body.write(url, 2);
		byte[] frame = frame(TYPE_PUSH, 0, CMD_PUSH, 0, body.toByteArray());
		int sent = 0;
		for (Socket socket : mClients) {
			if (send(socket, frame)) {
				sent++;
			}
		}
		if (sent == 0) {
			mWaiting.add(frame);
		}
		return sent;
	}

	private synchronized void flushWaiting(Socket socket) {
		for (byte[] frame : mWaiting) {
			send(socket, frame);
		}
		mWaiting.clear();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte[] data = new byte[in.readInt() - 11];
				in.readByte();
				int id = in.readInt();
				int command = in.readShort();
				in.readInt();
				in.readFully(data);
				JceInputStream body = new JceInputStream(data);
				int ret = 0;
				if (command == CMD_REGISTER) {
					mReceived.add("register " + body.read("", 0) + " " + body.read("", 1) + " "
							+ body.read("", 2));
				} else if (command == CMD_HEARTBEAT) {
					mReceived.add("heartbeat " + body.read(0L, 0));
				} else if (command == CMD_REPORT) {
					mReceived.add("report " + body.read(0L, 3) + " " + body.read(0L, 0));
				} else {
					mReceived.add("unknown " + command);
					ret = -1;
				}
				send(socket, frame(TYPE_RESPONSE, id, command, ret, new byte[0]));
				if (command == CMD_REGISTER) {
					flushWaiting(socket);
				}
			}
		} catch (IOException | RuntimeException e) {
			// connection closed or not speaking the protocol
		} finally {
			mClients.remove(socket);
			close(socket);
		}
	}

	private static byte[] frame(byte type, int id, int command, int ret, byte[] data) {
		return ByteBuffer.allocate(15 + data.length).putInt(11 + data.length).put(type).putInt(id)
				.putShort((short) command).putInt(ret).put(data).array();
	}

	private static boolean send(Socket socket, byte[] frame) {
		synchronized (socket) {
			try {
				socket.getOutputStream().write(frame);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	private static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "push-server");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Usage: PushServer [port [file]]. Serves on the port (7541 by default) and pushes each line of
	 * the file, or of stdin, as "title TAB content TAB url"; runs until killed.
	 */
	public static void main(String[] args) throws Exception {
		PushServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7541);
		BufferedReader lines = new BufferedReader(new InputStreamReader(
				args.length > 1 ? new FileInputStream(args[1]) : System.in, "UTF-8"));
		for (String line; (line = lines.readLine()) != null;) {
			String[] fields = (line + "\t\t").split("\t", -1);
			if (!line.isEmpty()) {
				server.push(fields[0], fields[1], fields[2]);
			}
		}
		Thread.currentThread().join();
	}
}
