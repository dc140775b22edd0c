package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

/**
 * Stand-in for the SDK's socket.io server on 127.0.0.1: it takes the "status" and
 * "heartbeatmonitor" events and keeps them, in arrival order, as "event map".
 */
public class SocketServer {
	public final List<String> events = new CopyOnWriteArrayList<>();
	private SocketIOServer server;

	/** Starts on the port, or on a free one for 0, and returns the server's URL. */
	public String start(int port) throws java.io.IOException {
		if (port == 0) {
			try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
				port = free.getLocalPort();
			}
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(port);
		config.setPingInterval(1000);
		server = new SocketIOServer(config);
		for (String name : new String[] {"status", "heartbeatmonitor"}) {
			server.addEventListener(name, Map.class, (client, data, ack) -> events.add(name + " " + data));
		}
		server.start();
		return "http://127.0.0.1:" + port;
	}

	public void stop() {
		server.stop();
	}
}
