// Stand-in for the binary TCP quote server at BaseInfo.ipaddr:port (net/socket/*ReqPackage, *RespPackage).
// Frames: 10-byte header (i32 body length, i32 error code, i16 message type, big-endian), then the body.
// Answers types 1, 2, 4, 7, 8 (day and week bars), 9, 10 and 11 from QuoteData; many requests per connection.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class QuoteServer {

	static final Charset GBK = Charset.forName("GBK");
	/** Error code of a reply to an unknown code or message type (empty body). */
	public static final int ERR = 1;

	private final ServerSocket server;
	private final QuoteData data = QuoteData.get();

	public QuoteServer(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "QuoteServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "QuoteServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			while (true) {
				int len;
				try {
					len = in.readInt();
				} catch (EOFException e) {
					return;
				}
				in.readInt();
				short type = in.readShort();
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] reply;
				int err = 0;
				try {
					reply = answer(type, ByteBuffer.wrap(body));
				} catch (RuntimeException e) {
					reply = null;
				}
				if (reply == null) {
					reply = new byte[0];
					err = ERR;
				}
				ByteBuffer frame = ByteBuffer.allocate(10 + reply.length);
				frame.putInt(reply.length).putInt(err).putShort(type).put(reply);
				out.write(frame.array());
				out.flush();
			}
		} catch (IOException e) {
			// connection dropped
		}
	}

	/** The reply body, or null for an error reply. */
	byte[] answer(short type, ByteBuffer b) throws IOException {
		Rec r = new Rec();
		switch (type) {
		case 1: {
			QuoteData.Sec s = sec(b, b.remaining() - 2);
			if (s == null) return null;
			realTime(r, s);
			break;
		}
		case 2: {
			b.getShort();
			b.getShort();
			while (b.remaining() >= 8) {
				QuoteData.Sec s = sec(b, 6);
				if (s != null) fenlei(r, s);
			}
			break;
		}
		case 4: {
			final short field = b.getShort();
			short dir = b.getShort();
			int page = b.getInt(), size = b.getInt();
			List<Short> zqlbs = new ArrayList<Short>();
			while (b.remaining() >= 2) zqlbs.add(b.getShort());
			List<Object[]> rows = new ArrayList<Object[]>();
			for (QuoteData.Sec s : data.secs) {
				if (zqlbs.contains((short) s.zqlb)) {
					QuoteData.Day d = data.day(s);
					double zf = (s.price - s.prev) / s.prev, zhenf = (d.high - d.low) / s.prev;
					rows.add(new Object[] { s, field == 12 ? zhenf : field == 11 ? s.price - s.prev : zf });
				}
			}
			Comparator<Object[]> c = Comparator.comparingDouble(o -> (Double) o[1]);
			rows.sort(dir == 1 ? c.reversed() : c);
			for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
				fenlei(r, (QuoteData.Sec) rows.get(i)[0]);
			}
			break;
		}
		case 7: {
			QuoteData.Sec s = sec(b, b.remaining() - 2);
			if (s == null) return null;
			QuoteData.Day d = data.day(s);
			for (int m = 0; m < QuoteData.MINUTES; m++) {
				r.writeLong(data.minuteStamp(m));
				r.writeFloat((float) s.prev);
				r.writeFloat((float) d.price[m]);
				r.writeDouble(d.vol[m]);
				r.writeDouble(d.amt[m]);
				r.writeFloat((float) d.lead[m]);
			}
			break;
		}
		case 8: {
			QuoteData.Sec s = sec(b, b.remaining() - 12);
			if (s == null) return null;
			short zq = b.getShort(); // 1 day, 2 week
			int seqno = b.getInt(), num = b.getInt();
			List<double[]> bars = zq == 2 ? weeks(data.bars(s)) : data.bars(s);
			int end = seqno < 0 ? bars.size() : Math.min(seqno, bars.size());
			for (int i = Math.max(0, end - num); i < end; i++) {
				double[] k = bars.get(i);
				r.writeInt(i);
				r.writeInt((int) k[0]);
				for (int j = 1; j <= 4; j++) r.writeFloat((float) k[j]);
				r.writeDouble(k[5]);
				r.writeDouble(k[6]);
			}
			break;
		}
		case 9:
			r.write(codeList(b.getShort()));
			break;
		case 10:
			r.write((md5(codeList((short) 1)) + "\n" + md5(codeList((short) 0))).getBytes(GBK));
			break;
		case 11:
			for (QuoteData.Sec s : data.secs) {
				if (!s.isStock()) continue;
				r.str(s.code, 6);
				r.writeShort(s.market);
				r.writeDouble(s.ltsz);
				r.writeDouble(s.zsz);
				r.writeFloat((float) s.mgsy);
				r.writeShort(s.syjd);
			}
			break;
		default:
			return null;
		}
		return r.bytes();
	}

	/** Daily bars merged into one bar a week, dated by its last day. */
	static List<double[]> weeks(List<double[]> days) {
		List<double[]> w = new ArrayList<double[]>();
		java.time.temporal.WeekFields f = java.time.temporal.WeekFields.ISO;
		int last = -1;
		for (double[] d : days) {
			java.time.LocalDate date = java.time.LocalDate.parse(String.valueOf((long) d[0]), QuoteData.YMD);
			int week = date.get(f.weekBasedYear()) * 100 + date.get(f.weekOfWeekBasedYear());
			if (week != last) {
				w.add(d.clone());
			} else {
				double[] k = w.get(w.size() - 1);
				k[0] = d[0];
				k[2] = Math.max(k[2], d[2]);
				k[3] = Math.min(k[3], d[3]);
				k[4] = d[4];
				k[5] += d[5];
				k[6] += d[6];
			}
			last = week;
		}
		return w;
	}

	private QuoteData.Sec sec(ByteBuffer b, int codeLen) {
		byte[] code = new byte[codeLen];
		b.get(code);
		return data.find(new String(code, GBK).trim(), b.getShort());
	}

	/** Type 9 body: GBK lines code|name|jp|tradetype, the tradetype as one raw byte (StockUtil.byteArrayToInt). */
	byte[] codeList(short market) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (QuoteData.Sec s : data.secs) {
			if (s.market != market) continue;
			if (o.size() > 0) o.write('\n');
			o.writeBytes((s.code + "|" + s.name + "|" + s.jp + "|").getBytes(GBK));
			o.write(s.zqlb);
		}
		return o.toByteArray();
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 100-byte record of FenleiRespPackage. */
	private void fenlei(Rec r, QuoteData.Sec s) throws IOException {
		QuoteData.Day d = data.day(s);
		r.str(s.code, 6);
		r.writeShort(s.market);
		r.writeInt(s.zqlb);
		r.writeShort(0);
		r.writeFloat((float) d.open);
		r.writeFloat((float) d.high);
		r.writeFloat((float) d.low);
		r.writeFloat((float) s.price);
		r.writeDouble(s.volume);
		r.writeDouble(d.amt[240]);
		r.writeFloat((float) (s.isStock() ? s.price - 0.01 : 0));
		r.writeFloat((float) (s.isStock() ? s.price + 0.01 : 0));
		r.writeFloat((float) ((s.price - s.prev) / s.prev));
		r.writeFloat((float) (s.price - s.prev));
		r.writeFloat((float) ((d.high - d.low) / s.prev));
		r.writeFloat(1.0f);
		r.writeFloat(0f);
		r.writeInt(0);
		r.writeInt((int) (d.vol[240] - d.vol[239]));
		r.writeShort(0);
		r.str(s.name, 8);
		r.writeFloat((float) s.prev);
		r.writeInt(1);
	}

	/** 342-byte record of RealTimeRespPackage, as of 15:00 of the trade date. */
	private void realTime(Rec r, QuoteData.Sec s) throws IOException {
		QuoteData.Day d = data.day(s);
		long t = Long.parseLong(data.getTradeDate()) * 1000000L + 150000L;
		r.writeLong(t);
		r.writeLong(t);
		r.str(s.code, 6);
		r.writeShort(s.market);
		r.writeShort(0);
		r.writeFloat((float) d.open);
		r.writeFloat((float) d.high);
		r.writeFloat((float) d.low);
		r.writeFloat((float) s.price);
		r.writeFloat((float) s.prev);
		r.writeDouble(s.volume);
		r.writeDouble(d.amt[240]);
		for (int side = -1; side <= 1; side += 2) {
			for (int i = 1; i <= 5; i++) {
				r.writeFloat(s.isStock() ? (float) QuoteData.r2(s.price + side * 0.01 * i) : 0f);
				r.writeInt(s.isStock() ? 100 * (6 - i) * (side < 0 ? 3 : 2) : 0);
			}
		}
		r.writeFloat((float) ((s.price - s.prev) / s.prev));
		r.writeFloat((float) (s.price - s.prev));
		r.writeFloat((float) QuoteData.r2(s.prev * 1.1));
		r.writeFloat((float) QuoteData.r2(s.prev * 0.9));
		int xl = (int) (d.vol[240] - d.vol[239]);
		r.writeInt(xl);
		r.writeInt(0);
		r.writeFloat((float) (d.amt[240] - d.amt[239]));
		r.writeFloat((float) ((d.high - d.low) / s.prev));
		r.writeFloat(1.0f);
		r.writeFloat(s.isStock() ? 0.2f : 0f);
		r.writeInt(s.isStock() ? 1500 : 0);
		r.writeShort(0);
		r.writeInt((int) (s.volume * 0.48));
		r.writeInt((int) (s.volume - (int) (s.volume * 0.48)));
		r.writeShort(0);
		r.writeInt(QuoteData.MINUTES);
		r.writeFloat((float) (d.lead[240] / d.open));
		r.str(s.name, 8);
		r.writeInt(s.zqlb);
		r.writeInt(1);
		// turnover A, B, fund, warrant, bond, government bond; then up/flat/down counts, overall and per board
		double turnover = 0;
		int[] c = new int[18];
		if (!s.isStock()) {
			for (QuoteData.Sec x : data.secs) {
				if (!x.isStock() || ("399006".equals(s.code) ? x.zqlb != 34 : x.market != s.market)) continue;
				turnover += data.day(x).amt[240];
				int k = x.price > x.prev ? 0 : x.price == x.prev ? 1 : 2;
				c[k]++;
				c[3 + k]++;
				if (x.zqlb == 31) c[12 + k]++;
				if (x.zqlb == 34) c[15 + k]++;
			}
		}
		r.writeDouble(turnover);
		for (int i = 0; i < 5; i++) r.writeDouble(0);
		for (int v : c) r.writeInt(v);
	}

	/** Big-endian record writer. */
	static class Rec extends DataOutputStream {
		Rec() {
			super(new ByteArrayOutputStream());
		}

		/** GBK text in exactly n bytes, space-padded. */
		void str(String s, int n) throws IOException {
			byte[] b = s.getBytes(GBK);
			for (int i = 0; i < n; i++) write(i < b.length ? b[i] : ' ');
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}
}
