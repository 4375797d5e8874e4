/*
 * Builds the request for message type 10, which has no body. The returned bytes are just a header
 * giving body length 0, a zero modulus field and the type.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//请求 MD5 值
public class MD5ReqPackage {
	
	public static byte[] getMd5Request(){
		byte[] body = null; 
		int bodyLen = 0;
		if(body!=null){
			bodyLen = body.length;
		}
		byte[] header = packHeader(bodyLen,(short)10);
		return 	mergeByte(header,body);
	}
	
	
	/**
	 * Joins the header and body into a new array. With the body null, as here, the result is a
	 * copy of the header, and a null header gives null.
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
}
