/*
 * Checks the quote protocol from end to end. RealTimeReqPackage and KlineReqPackage build the
 * request bytes, CSocket sends them on a single-thread executor to the quote server that
 * AppDriver.servers() starts, and the matching response package parses the reply. Each reply lands
 * in the shared fields body or failure. send blocks until one of them is set, so a test reads them
 * only after send returns.
 */
package peltetix.niuniu.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Executors;

import peltetix.niuniu.AppDriver;
import peltetix.niuniu.base.BaseInfo;
import peltetix.niuniu.bean.RealTime;
import peltetix.niuniu.bean.StockIndicator;
import peltetix.niuniu.net.socket.CSocket;
import peltetix.niuniu.net.socket.KlineReqPackage;
import peltetix.niuniu.net.socket.KlineRespPackage;
import peltetix.niuniu.net.socket.RealTimeReqPackage;
import peltetix.niuniu.net.socket.RealTimeRespPackage;
import peltetix.niuniu.net.socket.SocketResponseHandler;

/** The quote protocol as the tree's package classes build and read it, through CSocket to the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuoteSocketTest {

	/**
	 * Raw reply bytes from onSuccess. This stays null until a successful reply arrives. It is
	 * written on the executor thread and polled from the test thread.
	 */
	private byte[] body;
	private Throwable failure;

	/**
	 * Runs before each test, so the servers are listening before any send.
	 */
	@Before
	public void servers() {
		AppDriver.servers();
	}

	private void send(byte[] request) {
		// Each call uses a new executor, so the socket work runs off the calling thread and
		// reports only through the handler.
		Executors.newSingleThreadExecutor().execute(new CSocket(request, new SocketResponseHandler() {
			@Override
			public void onSuccess(byte[] b) {
				body = b;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				failure = error;
			}
		}));
		// Returns once either callback has fired. A second send in the same test needs the set
		// field cleared first, or this wait returns at once.
		AppDriver.waitUntil("the quote reply", () -> body != null || failure != null);
	}

	@Test
	public void realTimeRequestIsHeaderThenCodeThenMarket() {
		byte[] expected = { 0, 0, 0, 8, 0, 0, 0, 0, 0, 1, '6', '0', '0', '0', '0', '0', 0, 1 };
		// The bytes are pinned exactly, so any change to the order or width of the header, code or
		// market fields fails here.
		assertArrayEquals(expected, RealTimeReqPackage.getRealTimeRequest("600000", (short) 1));
	}

	@Test
	public void realTimeQuoteComesFromTheDataFile() {
		send(RealTimeReqPackage.getRealTimeRequest("600000", (short) 1));
		// body is non-null here only if the server answered through onSuccess.
		RealTime quote = RealTimeRespPackage.doResponse(body);
		assertEquals("600000", quote.stockcode);
		assertEquals(7.92f, quote.lasted, 0.001f);
		assertEquals(7.85f, quote.close, 0.001f);
	}

	@Test
	public void dayBarsEndWithTheDaysQuote() {
		send(KlineReqPackage.doRequest("600519", (short) 1, (short) 1, -1, 30));
		List<StockIndicator> bars = KlineRespPackage.doResponse(body);
		// Thirty bars were asked for, so index 29 is the newest, and its close must match the
		// day's quote.
		assertEquals(30, bars.size());
		assertEquals(1702.50f, bars.get(29).getClose(), 0.01f);
		// The first bar's datetime must be earlier than the last, so bars come oldest first.
		assertTrue(bars.get(0).getDatetime() < bars.get(29).getDatetime());
	}

	@Test
	public void unknownCodeAndClosedPortGoToOnFailure() throws Exception {
		// An unknown code gets a non-zero error code from the server, and CSocket turns that into
		// onFailure.
		send(RealTimeReqPackage.getRealTimeRequest("999999", (short) 1));
		assertNotNull("a non-zero error code", failure);

		int port = BaseInfo.port;
		// Binding port 0 makes the OS pick a free port, and the try-with-resources closes it
		// again, so nothing should be listening there.
		try (ServerSocket free = new ServerSocket(0)) {
			BaseInfo.port = free.getLocalPort();
		}
		// Cleared so the wait in send does not return at once on the error left by the first
		// request.
		failure = null;
		try {
			send(RealTimeReqPackage.getRealTimeRequest("600000", (short) 1));
		} finally {
			// Restored in finally so later tests reach the real server even if send throws.
			BaseInfo.port = port;
		}
		assertNotNull("a refused connection", failure);
	}
}
