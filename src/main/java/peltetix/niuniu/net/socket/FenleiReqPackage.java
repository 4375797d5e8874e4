/*
 * Builds byte requests for two listing queries that share one header format: per-stock lookups
 * with message type 2 and category pages with message type 4. Each public method packs the body
 * first, writes a header of body length, zero error code and message type, then joins header and
 * body with mergeByte. When no body is built it is null, the length is 0, and the header is
 * returned alone.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FenleiReqPackage {

	/**
	 * 个股请求
	 * @param sortField
	 * @param sortDirect
	 * @param codeWithMarket
	 * @return
	 */
	public static byte[] getFenleiByCodeRequest(short sortField, short sortDirect, String codeWithMarket) {
		byte[] bodyBytes = packBody(sortField, sortDirect, codeWithMarket);
		
		int len_body = bodyBytes != null ? bodyBytes.length : 0;//包体长度
		
		byte[] headerBytes = packHeader(len_body,(short) 2);
		
		return mergeByte(headerBytes, bodyBytes);
	}
		
	/**
	 * 分类请求
	 * @param sortField
	 * @param sortDirect
	 * @param page
	 * @param page_len
	 * @param zqlbarray
	 * @return
	 */
	public static byte[] getFenleiByTypeRequest(short sortField, short sortDirect, int page, int page_len, ArrayList<String> zqlbarray) {
		byte[] bodyBytes = packBody(sortField, sortDirect, page, page_len, zqlbarray);
		int len_body = bodyBytes != null ? bodyBytes.length : 0;// 包体长度
		byte[] headerBytes = packHeader(len_body,(short) 4);
		return mergeByte(headerBytes, bodyBytes);
	}
	
	private  static byte[] mergeByte(byte[] byte1, byte[] byte2) {
		byte[] byte3 = null;
		// A null header gives null; a null body yields just a copy of the header.
		if(byte1 != null){
			if(byte2 != null){			
				byte3 = new byte[byte1.length+byte2.length];
				System.arraycopy(byte1, 0, byte3, 0, byte1.length);
				System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
			}else{
				byte3 = new byte[byte1.length];
				System.arraycopy(byte1, 0, byte3, 0, byte1.length);
			}		
		}	
		return byte3;
	}
	
	
	/**
	 * 请求包头: 包体长度+错误码+Message Type
	 * @param len_body
	 * @return
	 */
	private static byte[] packHeader(int len_body, short ST_MSG_TYPE) {
		// The IOException catch only satisfies OutputStream's signature; writes to a
		// ByteArrayOutputStream do not throw it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] mergedBytes = null;
		try {
			baos.write(ByteUtil.getBytes(len_body));
			baos.write(ByteUtil.getBytes(0));
			baos.write(ByteUtil.getBytes(ST_MSG_TYPE));
			mergedBytes = baos.toByteArray();
		} catch (IOException e) {			
		}finally{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return mergedBytes;
	}
	
	/**
	 * 分类请求 包体:2字节排序字段+2字节排序方式+4字节页+4字节页长+几个两字节ST_VDT_ZQLB（证券类别） 
	 * @param sortField
	 * @param sortDirect
	 * @param page
	 * @param page_len
	 * @param zqlbarray
	 * @return
	 */
	private static byte[] packBody(short sortField, short sortDirect, int page, int page_len,ArrayList<String> zqlbarray) {
		byte[] mergeBytes = null;
		// An empty or null category list yields no body, so the request becomes a bare header.
		if(zqlbarray==null || zqlbarray.size()==0) {
			return mergeBytes;
		}
		byte[] msg_len = new byte[14];//包体长度
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		try {
			baos.write(ByteUtil.getBytes(sortField));
			baos.write(ByteUtil.getBytes(sortDirect));
			baos.write(ByteUtil.getBytes(page));
			baos.write(ByteUtil.getBytes(page_len));
			// Each entry is a decimal string parsed to a short; a non-numeric entry throws
			// NumberFormatException, which the IOException catch does not stop.
			for(int i = 0;i<zqlbarray.size();i++){
				String zqlb = zqlbarray.get(i);
				short zqlb_short = Short.valueOf(zqlb);
				baos.write(ByteUtil.getBytes(zqlb_short));
			}
			mergeBytes = baos.toByteArray();
		} catch (IOException e) {
		}finally{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mergeBytes;
	}
	
	
	/**
	 * 个股 包体:2字节排序字段+2字节排序方式+每只股票的代码(gbk)+2字节市场类型
	 * @param sortField
	 * @param sortDirect
	 * @param codeWithMarket
	 * @return
	 */
	private static byte[] packBody(short sortField, short sortDirect, String codeWithMarket) {
		byte[] mergedBytes = null;
		// Input is a comma-separated list of market|code items, e.g. "1|ABC,2|XYZ" gives two
		// entries.
		String[] code_market_array = codeWithMarket.split(",");
		if(code_market_array==null || code_market_array.length==0) {
			return mergedBytes;
		}
		
		byte[] bodyBytes = new byte[4+code_market_array.length*8];
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(ByteUtil.getBytes(sortField));
			baos.write(ByteUtil.getBytes(sortDirect));
			
			if(code_market_array!=null && code_market_array.length>0){				
				for(int i=0;i<code_market_array.length;i++){
					String code_market_item = code_market_array[i];
					if(code_market_item!=null){
						//市场|代码
						String[] array = code_market_item.split("\\|");
						short marketType = 0;
						String code = "";
						if(array!=null&&array.length>0) {
							// For "1|ABC" marketType is 1 and code is "ABC"; the code's GBK bytes
							// are written before the market type.
							marketType = Short.valueOf(array[0]);
							code = array[1];
							baos.write(ByteUtil.getBytes(code, "gbk"));
							baos.write(ByteUtil.getBytes(marketType));
						}
					}
				}
			}
			
			mergedBytes = baos.toByteArray();
		} catch (IOException e) {
		}finally{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mergedBytes;
	}
	
}
