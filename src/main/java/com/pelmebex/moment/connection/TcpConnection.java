/*
 * TCP connection that hands every channel operation to a private anonymous SocketConnection built
 * from this object's host and ports. It inherits Context storage and the Android logger from
 * ContextConnection. Only this outer object's connect starts the reader and sender threads; the
 * delegate is never connected itself and only supplies the sockets.
 */
package com.pelmebex.moment.connection;

import android.content.Context;

import java.io.IOException;

public class TcpConnection extends ContextConnection {
	private final String host;
	private final int writePort;
	private final int readPort;

	private final SocketConnection socketDelegate;

	public TcpConnection(Context context, String host, int writePort,
			int readPort) {
		super(context);
	
		this.host = host;
		this.writePort = writePort;
		this.readPort = readPort;
		// Created after the fields are set. Its getters read the outer fields on each call, and
		// its logger is the outer connection's logger.
		socketDelegate = new SocketConnection() {

			@Override
			protected Logger getLogger() {
				return TcpConnection.this.getLogger();
			}

			@Override
			protected int getWritePort() {
				return TcpConnection.this.writePort;
			}

			@Override
			protected int getReadPort() {
				return TcpConnection.this.readPort;
			}

			@Override
			protected String getHost() {
				return TcpConnection.this.host;
			}
		};
	}

	@Override
	protected int read(final byte[] buffer) throws IOException {
		return socketDelegate.read(buffer);
	}

	@Override
	protected void open() throws IOException { 
		socketDelegate.open();
	}

	@Override
	protected void write(byte[] buffer) throws IOException { 
		socketDelegate.write(buffer);
	}

	@Override
	protected void loadConfig() {
		socketDelegate.loadConfig();
	}

	@Override
	protected void close() throws IOException { 
		socketDelegate.close();
	}


}
