// Stand-in for the video SDK makers' licence servers (the KSY SDK auth host and the KMC AR-filter
// auth host). It listens on 127.0.0.1 and refuses every request: a plain request (KsyHttpConnection
// sends them here when "ksyun.licence.server" names it) gets 403 with an error body, and a CONNECT
// tunnel (HTTPS through the JVM's https.proxyHost/https.proxyPort, as KMCHttpRequest makes) gets 403.
// It keeps the request lines it saw. Run alone: java ... LicenceServer [port]
package com.ksyun.media.streamer.util.https;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LicenceServer implements Runnable {
    private static final String REFUSAL = "{\"Error\":{\"Code\":\"AccessDenied\",\"Message\":\"licence refused\"}}";

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket socket;

    public LicenceServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "LicenceServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** host:port to give the "ksyun.licence.server" setting. */
    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line == null) {
                    continue;
                }
                requests.add(line);
                for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                    // request headers: nothing in them changes the answer
                }
                byte[] body = line.startsWith("CONNECT ") ? new byte[0] : REFUSAL.getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Type: application/json\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // a closed server or a client that went away: serve the next one
            }
        }
    }

    public static void main(String[] args) throws Exception {
        LicenceServer server = new LicenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("refusing licence server on " + server.address());
        Thread.currentThread().join();
    }
}
