package standin;

/**
 * Starts the stand-in platform server and socket server for a game under test:
 * Start [httpPort [socketPort [KEY=VALUE ...]]], where KEY=VALUE sets a config switch such as
 * SDK_NEWS_POS=1. The game points WMConsts.CFG_URL at the printed config URL.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
		PlatformServer platform = new PlatformServer();
		platform.config.put("SOCKET_URL", new SocketServer().start(socketPort));
		for (int i = 2; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			platform.config.put(kv[0], kv[1].matches("-?\\d+") ? (Object) Integer.valueOf(kv[1]) : kv[1]);
		}
		platform.start(port);
		System.out.println("CFG_URL=" + platform.cfgUrl());
		System.out.println("aggregator RequestManager.SERVER_URL=" + platform.base() + "aggregator/");
	}
}
