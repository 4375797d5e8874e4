/*
 * Sends one prebuilt request to BaseInfo.ipaddr and BaseInfo.port and reads one framed reply; run
 * is meant for a worker thread. The reply's 10-byte header holds a big-endian body length and
 * error code; only error code 0 leads to reading the body and calling the callback with position
 * and _id. The socket is closed whenever run ends.
 */
package peltetix.niuniu.net.socket;

import android.os.Handler;

import peltetix.niuniu.base.BaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CSocket2 implements Runnable {

	final int SOCKET_CONNECT_TIMEOUT = 5000;
	final int SOCKET_READ_TIMEOUT = 10000;
	final int header_len = 10;
	Socket socket = null;
	InputStream is;
	OutputStream os;
	
	byte[] bytearr;
	SocketResponseHandler2 mCallback;
	Handler handler;
	int position;
	int _id;
	
	public CSocket2(byte[] bytearr,int position, int _id,SocketResponseHandler2 mCallback) {
		this.bytearr = bytearr;
		this.position = position;
		this.mCallback = mCallback;
		this._id = _id;
	}
	
	@Override
	public void run() {
		try {
			initSocket();
			os.write(bytearr);
			os.flush();
			//header 10byte：4字节body length 4字节error code 2字节Message Type
			byte[] byarr2 = new byte[10];
			int size = 0;	
			// read may return fewer bytes than asked for, so this loops until all 10 header bytes
			// have arrived.
			while (size < header_len) {
				int n = is.read(byarr2, size, header_len - size);
				if (n < 0) {
					throw new IOException("stream ended before header was complete");
				}
				size += n;
			}
			
			byte[] byarr3 = new byte[4];
			byte[] byarr4 = new byte[4];
			System.arraycopy(byarr2, 0, byarr3, 0, 4); //消息正文长度 1-4
			System.arraycopy(byarr2, 4, byarr4, 0, 4); //错误码 5-8
			
			int bodylen = bytesToInt(byarr3);
			int errorCode = bytesToInt(byarr4);
			
			if(errorCode==0) {
				if(bodylen < 0) {
					throw new IOException("invalid body length: " + bodylen);
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// The buffer is capped at 1024 bytes; a zero body length gives an empty buffer,
				// the loop below is skipped and an empty body is delivered.
				byte[] buf = new byte[Math.min(bodylen, 1024)];
				
				int count = 0;
				int readSize = 0;
				// Stops at bodylen bytes or at end of stream, so a reply cut short delivers only
				// the bytes received.
				while (count < bodylen && (readSize = is.read(buf, 0, Math.min(buf.length, bodylen - count))) > 0) {
					body.write(buf, 0, readSize);
					count += readSize;
				}
				byte[] byarr = body.toByteArray();// 消息正文
				mCallback.sendSuccessMessage(byarr,position,_id);
			}
		}catch (Exception e) {
			e.printStackTrace();
			closeSocket();
			} finally {
			closeSocket();
		}
	}
	

	/**
	 * Closes the streams and the socket; restartSocket opens a new one.
	 */
	protected void closeSocket() {
		try {
			if(is!=null){
				is.close();
				is = null;
			}
			if(os != null) {
				os.close();
				os = null;
			}
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			socket = null;
		}
	}
	
	private void initSocket() {
		try {
			// Reuses a connected socket, else opens one with keep-alive and a 10000 ms read
			// timeout, so a stalled read throws and ends run.
			if (socket != null && socket.isConnected()) {
				os = socket.getOutputStream();
				is = socket.getInputStream();
			} else {
				socket = new Socket(BaseInfo.ipaddr, BaseInfo.port);
				socket.setKeepAlive(true);
				socket.setSoTimeout(SOCKET_READ_TIMEOUT);
				os = socket.getOutputStream();
				is = socket.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	
	protected void restartSocket() throws Exception {
		closeSocket();
		initSocket();
	}
	
	
	  // 大端字节序
	  private  int bytesToInt(byte[] bytes) {  
		    // The masks drop the sign extension of Java's signed bytes: {0x00, 0x00, 0x01, 0x80}
		    // gives 0x100 | 0x80 = 384.
		    int addr = ((bytes[0] << 24) & 0xFF000000);  
		    addr |= ((bytes[1] << 16) & 0xFF0000);  
		    addr |= ((bytes[2] << 8) & 0xFF00);  
		    addr |= (bytes[3] & 0xFF);  
		    return addr;  
		  }  
}
