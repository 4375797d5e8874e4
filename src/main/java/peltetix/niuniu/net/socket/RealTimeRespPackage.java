/*
 * Decodes one real-time quote body into a RealTime object. Each field is first read into a local
 * in exact wire order from a single StructResponse cursor and then copied onto the result, so
 * reordering or dropping any read would shift every field after it. Exactly one quote is read,
 * whatever the body length.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.bean.RealTime;

//处理 实时数据包
public class RealTimeRespPackage {

	public static RealTime doResponse(byte[] body) {
		RealTime r = new RealTime();
		StructResponse resp = new StructResponse(body);
		long quotetime = resp.readInt8Ex(); // 行情时间
		long sczxsj = resp.readInt8Ex(); // 上次最新时间
		String stkcode = resp.readString(6); // 股票代码
		int market = resp.readShortEx();
		int sftp = resp.readShortEx();
		float jrkp = resp.readFloatxEx();
		float zgcj = resp.readFloatxEx();
		float zdcj = resp.readFloatxEx();
		float zjcj = resp.readFloatxEx();
		float zrsp = resp.readFloatxEx();
		double cjsl = resp.readDoubleEx();
		double cjje = resp.readDoubleEx();

		// 以下 10 组价/量只读取，不使用
		float sj1 = resp.readFloatxEx();
		int bj1 = resp.getIntEx();
		float sj2 = resp.readFloatxEx();
		int bj2 = resp.getIntEx();
		float sj3 = resp.readFloatxEx();
		int bj3 = resp.getIntEx();
		float sj4 = resp.readFloatxEx();
		int bj4 = resp.getIntEx();
		float sj5 = resp.readFloatxEx();
		int bj5 = resp.getIntEx();
		float mj1 = resp.readFloatxEx();
		int mj1L = resp.getIntEx();
		float mj2 = resp.readFloatxEx();
		int mj2L = resp.getIntEx();
		float mj3 = resp.readFloatxEx();
		int mj3L = resp.getIntEx();
		float mj4 = resp.readFloatxEx();
		int mj4L = resp.getIntEx();
		float mj5 = resp.readFloatxEx();
		int mj5L = resp.getIntEx();

		float zf = resp.readFloatxEx();
		float zd = resp.readFloatxEx();
		float ztj = resp.readFloatxEx();
		float dtj = resp.readFloatxEx();

		int xl = resp.getIntEx();

		int sjmbjxl = resp.getIntEx();

		float xe = resp.readFloatxEx();

		float zhenf = resp.readFloatxEx();

		float lb = resp.readFloatxEx();
		float wb = resp.readFloatxEx();
		int wc = resp.getIntEx();
		int nwp = resp.readShortEx();
		int nps = resp.getIntEx();
		int wps = resp.getIntEx();
		int sfsp = resp.readShortEx();
		int mxzxid = resp.getIntEx();
		float lxzb = resp.readFloatxEx();
		// readString(8) must match the sender's name width, or zqlb and every later field would be
		// misaligned.
		String stkname = resp.readString(8); // 股票名称

		int zqlb = resp.getIntEx();

		int cjlhsxs = resp.getIntEx();

		double agcjje = resp.readDoubleEx();
		double bgcjje = resp.readDoubleEx();

		double jjcjje = resp.readDoubleEx();
		double qzcjje = resp.readDoubleEx();
		double zqcjje = resp.readDoubleEx();
		double gzcjje = resp.readDoubleEx();

		// The eighteen counts arrive as six groups of three ints: first the overall group, then
		// the ag, bg, jj, zxb and cyb groups, each in szjs, ppjs, xdjs order.
		int szjs = resp.getIntEx();
		int pjsj = resp.getIntEx();
		int xdjs = resp.getIntEx();

		int agszjs = resp.getIntEx();
		int agppjs = resp.getIntEx();
		int agxdjs = resp.getIntEx();

		int bgszjs = resp.getIntEx();
		int bgppjs = resp.getIntEx();
		int bgxdjs = resp.getIntEx();

		int jjszjs = resp.getIntEx();
		int jjppjs = resp.getIntEx();
		int jjxdjs = resp.getIntEx();

		int zxbszjs = resp.getIntEx();
		int zxbppjs = resp.getIntEx();
		int zxbxdjs = resp.getIntEx();

		int cybszjs = resp.getIntEx();
		int cybppjs = resp.getIntEx();
		int cybxdjs = resp.getIntEx();

		r.quoetime = quotetime;
		r.lasttime = sczxsj;
		r.stockcode = stkcode;
		r.market = market;
		r.tp = sftp;

		r.open = jrkp;
		r.high = zgcj;
		r.low = zdcj;
		r.lasted = zjcj;
		// close is filled from zrsp, the fifth price read, not from zjcj, which fills lasted.
		r.close = zrsp;
		r.cjsl = cjsl;
		r.cjje = cjje;
		// The (int) casts drop the fraction toward zero, so a cjsl of 1500.9 gives vol 1500, and
		// values above Integer.MAX_VALUE saturate at it. The exact doubles stay in cjsl and cjje.
		r.vol = (int) cjsl;
		r.amt = (int) cjje;

		r.zf = zf;
		r.zd = zd;
		r.hightop = ztj;
		r.lowbottom = dtj;
		r.currentvol = xl;
		r.actualvol = sjmbjxl;
		r.currentAmt = xe;
		r.zhenf = zhenf;
		r.lb = lb;
		r.wb = wb;

		r.wc = wc;
		r.nwp = nwp;
		r.npnum = nps;
		r.wpnum = wps;
		r.sp = sfsp;
		r.mxid = mxzxid;

		r.leadingindex = lxzb;
		r.stockname = stkname;
		r.stocktype = zqlb;
		r.volchangeindex=cjlhsxs;

		r.agcje = agcjje;
		r.bgcje = bgcjje;
		r.jjcje = jjcjje;
		r.qzcje = qzcjje;
		r.zqcje = zqcjje;
		r.gzcje = gzcjje;

		r.agszjs = agszjs;
		r.agpjjs = agppjs;
		r.agxdjs = agxdjs;
		r.bgszjs = bgszjs;
		r.bgpjjs = bgppjs;
		r.bgxdjs = bgxdjs;
		r.jjszjs = jjszjs;
		r.jjpjjs = jjppjs;
		r.jjxdjs = jjxdjs;
		r.zxbszjs = zxbszjs;
		r.zxbpjjs = zxbppjs;
		r.zxbxdjs = zxbxdjs;
		r.cybszjs = cybszjs;
		r.cybpjjs = cybppjs;
		r.cybxdjs = cybxdjs;
		r.szjs = szjs;
		// The overall pjjs is fed from the local pjsj, while the per-board pjjs fields take the
		// ppjs locals.
		r.pjjs = pjsj;
		r.xdjs = xdjs;

		return r;
	}
}
