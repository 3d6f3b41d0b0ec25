/*
 * Relays a remote stream to a local player through a loopback server socket. init binds a free
 * port, start runs the accept loop on its own thread, and each accepted request is relayed on a
 * thread of its own until either side closes. The relay reads the player's request line and takes
 * the target url from its path. It connects to that host over plain TCP or TLS, sends a minimal
 * GET, and copies the reply back to the player. stop clears isRunning and closes the server
 * socket, which ends the accept loop and makes each relay stop after its current chunk.
 */
package com.talredex.Straxis.Radio.Utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A small local relay for players that can't open a stream themselves (SDK 8 and below, and
 * "ICY" shoutcast replies). The player asks for http://127.0.0.1:&lt;port&gt;/&lt;absolute stream url&gt;;
 * the relay fetches that url and hands the reply back, its status line rewritten to HTTP.
 */
public class StreamProxy implements Runnable {

	private static final String TAG = "StreamProxy";
	private int port = 0;
	/**
	 * Read by the accept loop and by every relay's copy loop; stop clears it.
	 */
	private boolean isRunning = true;
	private ServerSocket socket;
	private Thread thread;

	public StreamProxy() {
	}

	public int getPort() {
		return port;
	}

	/**
	 * Opens the local socket on a free port of the loopback address.
	 */
	public void init() {
		try {
			// Port 0 lets the system pick a free port. Binding to the loopback address means only
			// processes on this device can connect. The 5000 ms timeout makes accept return every
			// five seconds so the loop can check isRunning.
			socket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
			socket.setSoTimeout(5000);
			// If binding failed, port stays 0 and socket stays null, so a later start throws.
			port = socket.getLocalPort();
			Log.d(TAG, "port " + port + " obtained");
		} catch (IOException e) {
			Log.e(TAG, "Error initializing server", e);
		}
	}

	public void start() {
		if (socket == null) {
			throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
		}
		isRunning = true;
		thread = new Thread(this, TAG);
		thread.start();
	}

	/**
	 * Closing the socket makes a blocked accept throw; because isRunning is already false, that
	 * exception is not logged. The thread null check lets stop run before start.
	 */
	public void stop() {
		isRunning = false;
		if (thread == null) {
			return;
		}
		thread.interrupt();
		try {
			socket.close();
		} catch (IOException e) {
		}
		thread = null;
	}

	public void run() {
		Log.d(TAG, "running");
		while (isRunning) {
			try {
				final Socket client = socket.accept();
				// Each request gets its own thread: a stream stays open as long as it plays.
				new Thread(new Runnable() {
					public void run() {
						processRequest(client);
					}
				}, TAG + "-client").start();
			} catch (java.net.SocketTimeoutException e) {
				// Wakes up to look at isRunning again.
			} catch (IOException e) {
				if (isRunning) {
					Log.e(TAG, "Error connecting to client", e);
				}
			}
		}
		Log.d(TAG, "Proxy interrupted. Shutting down.");
	}

	private void processRequest(Socket client) {
		Socket upstream = null;
		try {
			InputStream clientIn = client.getInputStream();
			// The headers are drained up to the blank line before anything is sent upstream.
			String requestLine = readLine(clientIn);
			// The rest of the player's headers are not passed on.
			String line;
			do {
				line = readLine(clientIn);
			} while (line != null && line.length() > 0);
			if (requestLine == null) {
				return;
			}
			// "GET /http://host/stream HTTP/1.1": the target is the path without its leading "/".
			String[] parts = requestLine.split(" ");
			// A path of only "/" carries no target, so the request is dropped and the client
			// socket is closed in finally.
			if (parts.length < 2 || parts[1].length() < 2) {
				return;
			}
			String target = parts[1].substring(1);
			Log.d(TAG, "relaying " + target);
			// A malformed target throws MalformedURLException, an IOException, which is logged
			// below.
			URL url = new URL(target);
			boolean isHttps = "https".equalsIgnoreCase(url.getProtocol());
			// For an http url with no port this gives 80 and the Host header carries no port; a
			// url naming port 8000 uses 8000 for both the socket and the Host header.
			int port = url.getPort() != -1 ? url.getPort() : (isHttps ? 443 : 80);
			upstream = isHttps ? SSLSocketFactory.getDefault().createSocket(url.getHost(), port)
					: new Socket(url.getHost(), port);
			if (isHttps) {
				SSLSocket sslSocket = (SSLSocket) upstream;
				sslSocket.startHandshake();
				// The socket from SSLSocketFactory checks the certificate chain but not the host
				// name, so the name is checked here against the handshake's session.
				if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), sslSocket.getSession())) {
					throw new SSLPeerUnverifiedException("Hostname " + url.getHost() + " not verified");
				}
			}
			// getFile keeps any query string; an empty path becomes "/".
			String path = url.getFile().length() == 0 ? "/" : url.getFile();
			OutputStream upOut = upstream.getOutputStream();
			// HTTP/1.0 with Connection: close makes the server end the reply by closing the
			// connection, which is what ends the copy loop.
			upOut.write(("GET " + path + " HTTP/1.0\r\n"
					+ "Host: " + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + "\r\n"
					+ "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
			upOut.flush();

			InputStream upIn = upstream.getInputStream();
			OutputStream clientOut = client.getOutputStream();
			String status = readLine(upIn);
			if (status == null) {
				return;
			}
			// Shoutcast servers answer "ICY 200 OK", which players reject.
			if (status.startsWith("ICY")) {
				// For example, "ICY 200 OK" becomes "HTTP/1.0 200 OK".
				status = "HTTP/1.0" + status.substring(3);
			}
			// Only the status line is rewritten, and readLine dropped its CR, so it is sent again
			// with CRLF. The headers and body follow byte for byte through the copy loop.
			clientOut.write((status + "\r\n").getBytes("ISO-8859-1"));
			byte[] buffer = new byte[8192];
			int read;
			// After stop, a relay ends at its next chunk instead of waiting for the stream to
			// close.
			while (isRunning && (read = upIn.read(buffer)) != -1) {
				clientOut.write(buffer, 0, read);
			}
			clientOut.flush();
		} catch (SocketException e) {
			// The player closed the connection, e.g. on stop.
			Log.d(TAG, "connection closed: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "Error relaying the stream", e);
		} finally {
			try {
				if (upstream != null) {
					upstream.close();
				}
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads one CRLF (or LF) ended line; null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		// Reads one byte at a time so that no byte past the line is consumed; the reply body
		// follows the status line on the same stream.
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		// A blank line returns "", which ends the header loop. A last line with no newline is
		// still returned.
		if (c == -1 && line.size() == 0) {
			return null;
		}
		return line.toString("ISO-8859-1");
	}
}
