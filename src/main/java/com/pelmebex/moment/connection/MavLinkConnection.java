package com.pelmebex.moment.connection;

import android.util.Log;

import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.SimToo_MAVLink.DroneEvent;
import com.pelmebex.moment.SimToo_MAVLink.MavLinkMessageHandler;
import com.pelmebex.moment.mavlink.MavLinkPacket;
import com.pelmebex.moment.mavlink.PacketParser;
import com.pelmebex.moment.mavlink.core.MavLinkMessage;
import com.pelmebex.moment.util.DebugLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MavLinkConnection {

	private static final String TAG = MavLinkConnection.class.getSimpleName();

	private final ConcurrentHashMap responses = new ConcurrentHashMap();

	private final LinkedBlockingQueue receiveQueue = new LinkedBlockingQueue();

	/**
	 * Stores outgoing packets to be sent by the communication thread.
	 */
	private final LinkedBlockingQueue sendQueue = new LinkedBlockingQueue();
	/**
	 * Link state: 0 disconnected, 1 connecting, 2 connected.
	 */
	private final AtomicInteger state = new AtomicInteger(0);
	protected final Logger logger;
	/**
	 * Opens the link and reads the incoming data.
	 */
	private Thread connectingThread;

	/**
	 * Give concrete connection type, initialize configuration parameters.
	 */
	protected abstract void loadConfig();

	public void sendPacket(MavLinkPacket pkt) {
		// The queue is created without a capacity, so offer fails only once Integer.MAX_VALUE
		// packets are waiting.
		if (!sendQueue.offer(pkt)) {
			logger.error(TAG, "Unable to send mavlink packet. Packet queue is full!");
		}
	}

	protected abstract Logger getLogger();

	/**
	 * Used to reads bytes out of a buffer while they are transmitted through
	 * the connection.
	 * 
	 * @param buffer
	 *            Bytes read out of the channel
	 * @return number of read bytes available in the arrays
	 * @throws IOException
	 */
	protected abstract int read(byte[] buffer) throws IOException;

	/**
	 * Used to write bytes in the transmission channel.
	 * 
	 * @param buffer
	 *            Bytes to write on the channel *
	 * @throws IOException
	 */
	protected abstract void write(byte[] buffer) throws IOException;

	/**
	 * Open the communication channel if available.
	 * 
	 * @throws IOException
	 */
	protected abstract void open() throws IOException;

	/**
	 * Close the communication channel if open.
	 * 
	 * @throws IOException
	 */
	protected abstract void close() throws IOException;

	/**
	 * This calls the subclass getLogger before subclass fields are assigned, so overrides must not
	 * depend on their own instance fields.
	 */
	protected MavLinkConnection() {
		logger = getLogger();
	}

	/**
	 * The connecting thread starts only on the 0 to 1 transition, so repeated calls while
	 * connecting or connected do nothing.
	 */
	public boolean connect() {
		if (state.compareAndSet(0, 1/* CONNECTING */)) {
			connectingThread = new Thread(readerTask, "MavLinkConnection-Connecting Thread");
			connectingThread.start();
		}
		return false;
	}

	/**
	 * Acts only when state is nonzero and a connecting thread exists. Both worker threads call
	 * this from their finally blocks.
	 */
	public void disconnect() {
		if (state.get() != 0) {
			try {
				if (connectingThread != null) {
					// State is set to 0 before closing, so the reader and sender loops see the
					// change and stop. Only the caller that sets it closes and reports.
					if (state.getAndSet(0) == 0) {
						return;
					}
					if (connectingThread.isAlive() && !connectingThread.isInterrupted()) {
						connectingThread.interrupt();
					}
					close();
					notifyDisconnected();
					DebugLog.log("999999", "MavLinkConnection=================== reportDisconnect");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private final Runnable readerTask = new Runnable() {

		private void handleData(PacketParser parser, int bytesRead, byte[] buffer) {
			// Values below 1 are ignored.
			if (bytesRead >= 1) {
				for (int i = 0; i < bytesRead; i++) {
					// Masked to 0..255 because Java bytes are signed. The parser keeps state
					// between calls, so a packet may span several reads.
					MavLinkPacket pkt = parser.parseByte(buffer[i] & 0xff);
					if (pkt != null) {
						MavLinkMessage message = pkt.unpack();
						DebugLog.log("jiaozhun", "======handleData2========== " + message);
						new MavLinkMessageHandler(STDroidPlannerApp.getApp().getMavlinkManager()).handleMessage(message);

					} else {
						DebugLog.log("xintiao", "1111111111111111111111111111111111111");

					}
				}
			}
		}

		@Override
		public void run() {
			Thread sendingThread = null; 
			// Must run before open so the subclass has its host and ports.
			loadConfig();
			try {
				Log.d("999", "run 1");
				open();
				Log.d("999", "run 2");
				// Set to 2 before the sender starts, because sendTask exits at once unless state
				// is 2.
				state.set(2/* CONNECTED */);
				Log.d("999", "run 3");
				notifyConnected();
				// 创建发送线程(开启线程)
				sendingThread = new Thread(sendTask,"MavLinkConnection-Sending Thread");
				sendingThread.start();

				// 解析收到的数据
				PacketParser parser = new PacketParser(); 
				parser.stats.reset();
				// At most 20 bytes are read per call.
				byte[] buffer = new byte[20];
				int bytesRead;
				// The loop ends when disconnect sets state to 0, when read throws, or at end of
				// stream (the other end closed the link).
				while (state.get() == 2/* CONNECTED */) {
					bytesRead = read(buffer); 
					if (bytesRead == -1) {
						break;
					}
					handleData(parser, bytesRead, buffer);
				}
			} catch (IOException e) {
				Log.d("999", "run 4");
				e.printStackTrace(); 
			} finally {
				Log.d("999", "run 5");
				// The sender may be blocked in take(), so it is interrupted to end it.
				if (sendingThread != null && sendingThread.isAlive()) {
					sendingThread.interrupt();
				}
				disconnect();
			}

		}
	};

	/**
	 * Sending task.
	 */
	private final Runnable sendTask = new Runnable() {

		@Override
		public void run() {
			int seqId = 0;
			try {
				while (state.get() == 2) {
					// Blocks until a packet is queued. An interrupt ends the loop through
					// InterruptedException.
					MavLinkPacket pkt = (MavLinkPacket) sendQueue.take();
					pkt.seq = seqId;
					byte[] data = pkt.encode();
					try {
						// A failed write is only logged. That packet is lost, but the sequence
						// number still advances.
						write(data); 
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Sequence numbers wrap at 256: 254, 255, 0, 1.
					seqId = (seqId + 1) % 256; 
				}
			} catch (InterruptedException e) {
				logger.verbose(TAG, e.getMessage());
				// closing thread
			} finally {
				// Make sure the connection has been closed.
				disconnect();
			}
		}
	};

	private void notifyConnected() {
		DebugLog.log("999", "notifyDroneEvent CONNECTED");
		STDroidPlannerApp.getApp().getMavlinkManager().notifyDroneEvent(DroneEvent.CONNECTED);
	}

	private void notifyDisconnected() {
		DebugLog.log("999", "notifyDroneEvent DISCONNECTED");
		STDroidPlannerApp.getApp().getMavlinkManager().notifyDroneEvent(DroneEvent.DISCONNECTED);
	}

}
