/*
 * Builds the request for one stock's full-day trend: a header holding the body size, a zero and
 * message type 0x0007, followed by a body of the GBK-encoded code and the market, each converted
 * through ByteUtil.
 */
package peltetix.niuniu.net.socket;

import peltetix.niuniu.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 获取指定股票的全日行情请求包
 * 
 */
public class TrendReqPackage
{
    public static byte[] doRequest(String code, short market)
    {
        short msgType = (short) 0x0007;// 全日行情
        // The body is packed first because the header carries its length; if packing fails the
        // body is null and the header records size 0.
        byte[] body = packBody(code, market);
        int bodySize = 0;
        if (body != null)
        {
            bodySize = body.length;
        }
        byte[] header = packHeader(bodySize, msgType);
        return mergeByte(header, body);
    }

    private static byte[] mergeByte(byte[] header, byte[] body)
    {
        // Returns null when the header is null, and a header-only copy when the body is null.
        byte[] merge = null;

        if (header != null)
        {
            if (body != null)
            {
                merge = new byte[header.length + body.length];
                System.arraycopy(header, 0, merge, 0, header.length);
                System.arraycopy(body, 0, merge, header.length, body.length);
            }
            else
            {
                merge = new byte[header.length];
                System.arraycopy(header, 0, merge, 0, header.length);
            }
        }
        return merge;

    }

    private static byte[] packHeader(int bodySize, short msgType)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] header = null;

        try
        {
            // The write order here is the order of the header fields in the packet.
            baos.write(ByteUtil.getBytes(bodySize));// bodysize
            baos.write(ByteUtil.getBytes(0));// headerSize
            baos.write(ByteUtil.getBytes(msgType));// msgType
            header = baos.toByteArray();

        }
        catch (IOException e)
        {

        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        return header;

    }
    private static byte[] packBody(String stkcode, short market)
	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] body = null;
		try
		{
            // The code is written with no length prefix, directly followed by the market.
            baos.write(ByteUtil.getBytes(stkcode, "gbk"));
            baos.write(ByteUtil.getBytes(market));

			body = baos.toByteArray();

		}
		catch (IOException e)
		{

		}
		finally
		{
			try
			{
				baos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return body;
	}
}
