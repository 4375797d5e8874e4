/*
 * Builds the request for message type 11, which carries no body. Only a header is packed, holding
 * the body length, a zero modulus field and the message type, written in that order through
 * ByteUtil, and it is copied into the returned array.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//财务请求
public class FinanceReqPackage {
		
	/**
	 * Because body stays null, bodyLen is 0 and mergeByte takes its header-only branch, so the
	 * result is a copy of the header.
	 */
	public static byte[] getFinanceRequest(){
		byte[] body = null;
		int bodyLen = 0;
		if(body!=null){
			bodyLen = body.length;
		}
		byte[] header = packHeader(bodyLen,(short)11);
		return 	mergeByte(header,body);
	}
	
	
	/**
	 * Returns the header followed by the body. A null body gives just the header, and a null
	 * header gives null whatever the body holds.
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
	
	private static byte[] packBody(short market){
		 byte[] body = null;
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 try {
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
