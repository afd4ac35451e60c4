/*
 * Carries the MavLink byte channel over two TCP sockets to one host, one socket for writing and
 * one for reading. loadConfig must run before open, because openSockets uses the host and ports it
 * copies from the subclass getters. The reader task in MavLinkConnection calls them in that order.
 */
package com.pelmebex.moment.connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class SocketConnection extends MavLinkConnection {

	public Socket readSocket;
	private BufferedInputStream inputStream;
	private BufferedOutputStream outputStream;
	public Socket writeSocket;
	private String host;
	private int writePort;
	private int readPort;

	private void openSockets() throws IOException {
		InetAddress addr;
		addr = InetAddress.getByName(host);
		writeSocket = new Socket();
		// Each connect waits up to 5000 ms. If the write socket fails, the read socket is never
		// opened, and the IOException reaches the reader task through open.
		writeSocket.connect(new InetSocketAddress(addr, writePort), 5000);
		outputStream = new BufferedOutputStream(writeSocket.getOutputStream());
		addr = InetAddress.getByName(host);
		readSocket = new Socket();
		readSocket.connect(new InetSocketAddress(addr, readPort), 5000);
		inputStream = new BufferedInputStream(readSocket.getInputStream());
	}

	@Override
	public final int read(byte[] buffer) throws IOException {
		// Returns -1 at end of stream, which ends the reader loop in MavLinkConnection.
		return inputStream.read(buffer);
	}

	@Override
	public final void open() throws IOException {
		openSockets();
	}

	@Override
	public final void write(byte[] buffer) throws IOException {
		// Before open has created the stream, writes are ignored. Each write is flushed at once so
		// a packet is not held in the buffer.
		if (outputStream != null) {
			outputStream.write(buffer);
			outputStream.flush();
		}
	}

	@Override
	public final void loadConfig() {
		host = getHost();
		writePort = getWritePort();
		readPort = getReadPort();
	}

	@Override
	public final void close() throws IOException {
		if (readSocket != null) {
			readSocket.close();
		}
		if (writeSocket != null) {
			writeSocket.close();
		}
	}

	protected abstract int getWritePort();

	protected abstract int getReadPort();

	protected abstract String getHost();

}
