// Stand-in launcher: starts the stand-in quote server and REST server on 127.0.0.1 (ephemeral ports) and points
// the app at them through the system properties niuniu.url, niuniu.ipaddr, niuniu.port and niuniu.docurl (read by
// BaseInfo).
package stubs.server;

import java.io.IOException;

public class StandIns {

	private static QuoteServer quotes;
	private static RestServer rest;

	/** Starts both once; later calls do nothing. Call before BaseInfo is first loaded. */
	public static synchronized void start() {
		start(0, 0);
	}

	static synchronized void start(int restPort, int quotePort) {
		if (rest != null) return;
		try {
			quotes = new QuoteServer(quotePort);
			rest = new RestServer(restPort);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("niuniu.url", rest.getUrl());
		System.setProperty("niuniu.ipaddr", "127.0.0.1");
		System.setProperty("niuniu.port", String.valueOf(quotes.getPort()));
		System.setProperty("niuniu.docurl", rest.getUrl());
	}

	public static RestServer rest() {
		start();
		return rest;
	}

	public static QuoteServer quotes() {
		start();
		return quotes;
	}

	/** Runs both until killed; optional arguments: REST port, quote port. */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("niuniu.url=" + rest.getUrl());
		System.out.println("niuniu.ipaddr=127.0.0.1 niuniu.port=" + quotes.getPort());
		Thread.currentThread().join();
	}
}
