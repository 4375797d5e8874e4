/*
 * Builds a real-time quote request of message type 1 for one stock. packBody encodes the code as
 * GBK followed by the market, and packHeader writes that body's length, a zero modulus field and
 * the type. getRealTimeRequest then joins them, header first, into one array.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//实时数据包发送
public class RealTimeReqPackage {
	
	public static byte[] getRealTimeRequest(String code,short market){
		byte[] body = packBody(code,market);
		int bodyLen = 0;
		// A null body from packBody leaves bodyLen at 0, so the header still agrees with the bytes
		// that follow it.
		if(body!=null){
			bodyLen = body.length;
		}
		byte[] header = packHeader(bodyLen,(short)1);
		return 	mergeByte(header,body);
	}
	
	
	/**
	 * The header is copied to offset 0 and the body right after it at offset header.length. A null
	 * header returns null.
	 */
	private static byte[] mergeByte(byte[] header,byte[] body){
		byte[] merge = null;
		if(header!=null){
			if(body!=null){
				merge = new byte[header.length+body.length];
				System.arraycopy(header,0,merge,0, header.length);
				System.arraycopy(body,0,merge,header.length, body.length);
			}else{
				merge = new byte[header.length];
				System.arraycopy(header,0,merge,0, header.length);
			}
		}
		return merge;
	}
	
	private static byte[] packHeader(int bodylength,short msgtype){
		byte [] header = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			//包长
			baos.write(ByteUtil.getBytes(bodylength));
			//modulus
			baos.write(ByteUtil.getBytes(0));
			//msgtype
			baos.write(ByteUtil.getBytes(msgtype));
			header = baos.toByteArray();
		} catch (IOException e) {
		} finally{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return header;
	}
	
	private static byte[] packBody(String stkcode,short market){
		 byte[] body = null;
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 try {
			 //stkcode
			 baos.write(ByteUtil.getBytes(stkcode,"gbk"));
			 //market
			 baos.write(ByteUtil.getBytes(market));
			 body = baos.toByteArray();
		 } catch (IOException e) {
		 } finally{
			 try {
				 baos.close();
			 } catch (IOException e) {
				 e.printStackTrace();
			 }
		 }
		return body;
	}

}
