// Stand-in for the back end's A-share code table (/rest/stockcode/query), built from the quote data file:
// data is one string of "code|name|jp|market|tradetype" lines (market 1 SH, 0 SZ; tradetype 0 for an index).
package stubs.server;

public class StockCodeApi implements RestServer.Api {
	@Override
	public void register(RestServer s) {
		s.on("/rest/stockcode/query", req -> {
			StringBuilder sb = new StringBuilder();
			for (QuoteData.Sec x : QuoteData.get().secs) {
				if (sb.length() > 0) sb.append('\n');
				sb.append(x.code).append('|').append(x.name).append('|').append(x.jp).append('|').append(x.market).append('|').append(x.zqlb);
			}
			return RestServer.ok(sb.toString());
		});
	}
}
