/*
 * Builds a K-line request of message type 8. The body packs the stock code, market, zq, seqno and
 * num in that order, and its length goes into the header placed in front of it. doRequest calls
 * packBody first because the header needs the body's byte count.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

//K 线数据请求
public class KlineReqPackage {
	
	public static byte[] doRequest(String code,short market,short zq,int seqno,int num){
		byte[] body = packBody(code,market,zq,seqno,num);
		int bodyLen = 0;
		if(body!=null){
			bodyLen = body.length;
		}
		// If packBody returns null, bodyLen stays 0 and the request is a header alone.
		byte[] header = packHeader(bodyLen,(short)8);
		return 	mergeByte(header,body);
	}
	
	
	/**
	 * Copies the header and then the body into one new array. A null body copies only the header,
	 * and a null header yields null.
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
	
	private static byte[] packBody(String stckCode,short market,short zq,int seqno,int num){
		byte[] bs = new byte[18];
		 byte[] body = null;
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 try {
			 //stckCode
			 baos.write(ByteUtil.getBytes(stckCode,"gbk"));
			 //market
			 baos.write(ByteUtil.getBytes(market));
			 baos.write(ByteUtil.getBytes(zq));
			 //seqno
			baos.write(ByteUtil.getBytes(seqno));
			 //num
			baos.write(ByteUtil.getBytes(num));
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
