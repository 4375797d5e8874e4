/*
 * Builds the byte request for an exchange code list: a header of body length, a zero error code
 * and message type 9, followed by a body holding only the given zqlb short. The header fields come
 * in the same order CSocket2 parses from replies.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CodeListReqPackage {
	/**
	 * 交易所代码请求
	 * @param zqlb
	 * @return
	 */
	public static byte[] getCodeListRequest(short zqlb) {
		short msgType = 9;
		
		byte[] bodyBytes = packBody(zqlb);
		
		// The body is built first because the header needs its length; with a null body the header
		// is sent alone with length 0.
		int len_body = bodyBytes != null ? bodyBytes.length : 0;//包体长度
		
		byte[] headerBytes = packHeader(len_body, msgType);
		
		return mergeByte(headerBytes, bodyBytes);
	}
	
	private  static byte[] mergeByte(byte[] byte1, byte[] byte2) {
		byte[] byte3 = null;
		// A null header gives null; a null second array yields a copy of the first alone.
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
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] mergedBytes = null;
		try {
			baos.write(ByteUtil.getBytes(len_body));
			// The literal 0 is an int, so the error code field uses the int overload of getBytes.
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
	 * 组包 2字节市场类型
	 * @param zqlb
	 * @return
	 */
	private static byte[] packBody(short zqlb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] mergeBytes = null;
		try {
			baos.write(ByteUtil.getBytes(zqlb));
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

}
