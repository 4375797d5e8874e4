package peltetix.niuniu.net.socket;

import peltetix.niuniu.base.BaseInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one request packet to BaseInfo.ipaddr and BaseInfo.port and reads one reply: the body goes
 * to mCallback.onSuccess, an error code or an exception to mCallback.onFailure. Each run opens and
 * closes its own socket, so one instance can be run again, even while an earlier run is going.
 */
public class CSocket implements Runnable {

	final int SOCKET_CONNECT_TIMEOUT = 5000;
	final int SOCKET_READ_TIMEOUT = 10000;

	byte[] bytearr;
	SocketResponseHandler mCallback;

	public CSocket(byte[] bytearr, SocketResponseHandler mCallback) {
		this.bytearr = bytearr;
		this.mCallback = mCallback;
	}

	@Override
	public void run() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(BaseInfo.ipaddr, BaseInfo.port), SOCKET_CONNECT_TIMEOUT);
			socket.setSoTimeout(SOCKET_READ_TIMEOUT);
			OutputStream os = socket.getOutputStream();
			os.write(bytearr);
			os.flush();
			//header 10byte：4字节body length 4字节error code 2字节Message Type, big-endian
			DataInputStream is = new DataInputStream(socket.getInputStream());
			int bodylen = is.readInt();
			int errorCode = is.readInt();
			is.readShort();
			if (errorCode != 0) {
				mCallback.sendFailureMessage(new IOException("error code " + errorCode), "error code " + errorCode);
				return;
			}
			byte[] body = new byte[bodylen];// 消息正文
			is.readFully(body);
			mCallback.sendSuccessMessage(body);
		} catch (Exception e) {
			e.printStackTrace();
			mCallback.sendFailureMessage(e, e.toString());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
