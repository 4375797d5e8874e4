/*
 * Moves socket response bytes onto a Looper thread. sendSuccessMessage wraps the bytes and two
 * ints in a Message and posts it, and the handler later unpacks them into onSuccess, which
 * subclasses override.
 */
package peltetix.niuniu.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 统一处理socket返回结果
 */
public class SocketResponseHandler2 {

	
	private Handler handler;
	
	/**
	 * Messages are delivered on the constructing thread when it has a Looper, otherwise on the
	 * main thread.
	 */
	public SocketResponseHandler2() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                	// The cast holds for messages built by sendSuccessMessage, which stores a
                	// byte[], possibly null, in obj.
                	byte[] bytearr = (byte[]) msg.obj;
                    onSuccess(bytearr,msg.what,msg.arg1);
                	
                }
            };
    }
	
	
	public void onSuccess (byte[] bytearr, int position,int _id){
	}
	
	
	protected void sendSuccessMessage(byte[] bytearr,int position,int _id){
		  handler.sendMessage(obtainMessage(position, bytearr,_id));
	}
	
	protected Message obtainMessage(int position, Object response,int _id) {
	        // Message.obtain reuses a pooled Message. what, obj and arg1 carry position, response
	        // and _id back to handleMessage.
	        Message msg = Message.obtain();
	        	msg.what=position;
	        	msg.obj=response;
	        	msg.arg1=_id;
	        return msg;
	}
	
}
