/*
 * Decodes server response packets in two ways. The two-argument constructor treats the data as
 * text split by marker bytes 1 to 4, putting key=value segments into hash and table cells into
 * vec, which getHashData and getTable then read. The other constructors wrap a DataInputStream,
 * and each read method consumes it in call order, so callers must read fields in exactly the order
 * the packet lays them out. The plain reads (readShort, readInt, readLong and their array forms)
 * take the low byte first, while the Ex reads take the high byte first. Counts and string lengths
 * come from readLength, a two-byte prefix that checkCount validates before anything is allocated.
 */
package peltetix.niuniu.net.socket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Socket返回包结构
 * 
 */
public class StructResponse
{
    public final static String FIELD_SEPERATOR = String.valueOf((char) 10);
    public final static ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
    private boolean bTable = false;// 是不是返回的数据中包含子表
    private int tableIndex = 0;// 当过table的行列个数 比如返回是5行3列，则此值为3
    /**
     * Last prefix value read by readLength, returned by getSize.
     */
    private int size;
    /**
     * Every binary read goes through this stream; it is null after cloese.
     */
    private DataInputStream in;
    /**
     * Created only by the two-argument constructor; with the other constructors it stays null.
     */
    private Hashtable<String, String> hash;// key=value 放这个hash表中
    private Vector<String> vec;// table 放到此Vector中
    /**
     * Set only by the byte-array constructor; when present, checkCount also rejects counts larger
     * than the unread bytes, and getAvailable reports them.
     */
    private ByteArrayInputStream bin;

    /**
     * Reads from the caller's stream; bin stays null, so checkCount only rejects negative counts
     * and getAvailable returns 0.
     */
    public StructResponse(DataInputStream in)
    {
        this.in = in;
    }

    /**
     * Wrapping the bytes in bin lets checkCount compare counts against bin.available().
     */
    public StructResponse(byte[] data)
    {
        bin = new ByteArrayInputStream(data);

        in = new DataInputStream(bin);

    }

    /**
     * 解析交易返回的包，具有特定格式 键值对，交易返回table与后续包有差异
     * 
     * @param data
     * @param bTradeCipher
     */
    public StructResponse(byte[] data, boolean bTradeCipher)
    {

        // Both containers must exist before readTradeData, which fills them while it walks the
        // markers.
        hash = new Hashtable<String, String>();
        vec = new Vector<String>();
        readTradeData(data);
        Enumeration<String> keys = hash.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            String s = hash.get(key);

        }
        getTable();
    }

    /**
     * 解析交易返回的包
     * 
     * @param data
     */
    private void readTradeData(byte[] data)
    {
        // i survives the loop: it is the marker's position, or data.length when no marker was
        // found, and it decides what is left to parse.
        int i = 0;

        try
        {

            // Example: 'a=1', 1, 3, 'x', 2, 'y', 1, 'z', 2, 'w', 4 gives hash a=1 and vec x,y,z,w
            // with tableIndex 2, so getTable returns two rows of two.
            for (i = 0; i < data.length; i++)
            {
                // Byte 1 closes a segment; in table mode the first one sets tableIndex to the
                // cells seen so far, the column count of the first row. Outside a table the
                // segment is a key=value pair.
                if (data[i] == 1)
                {
                    String s = new String(data, 0, i, "UTF-8");
                    if (bTable)
                    {
                        vec.addElement(s);
                        if (tableIndex == 0)
                        {
                            tableIndex = vec.size();
                        }
                    }
                    else
                    {
                        putInHash(s);

                    }

                    break;

                }
                else if (data[i] == 2)
                {
                    // Byte 2 separates cells inside a row and never changes tableIndex.
                    String s = new String(data, 0, i, "UTF-8");
                    if (bTable)
                    {
                        vec.addElement(s);

                    }
                    else
                    {
                        putInHash(s);

                    }

                    break;
                }
                else if (data[i] == 3)
                {
                    // Byte 3 opens a table; text before it, if any, is still a key=value pair.
                    this.bTable = true;
                    if (i > 0)
                    {
                        String s = new String(data, 0, i, "UTF-8");
                        putInHash(s);
                    }
                    break;
                }
                else if (data[i] == 4)
                {
                    // Byte 4 closes the table: its segment is the last cell, and tableIndex is set
                    // here too if no byte 1 came first, so a single-row table still has a column
                    // count.
                    this.bTable = false;
                    String s = new String(data, 0, i, "UTF-8");
                    vec.addElement(s);
                    if (tableIndex == 0)
                    {
                        tableIndex = vec.size();
                    }
                    break;
                }
            }

            // This runs only when no marker is found. Then i equals data.length and the whole
            // remainder is taken as one segment.
            if (i == data.length)
            {
                String s = new String(data, 0, i, "UTF-8");
                if (bTable)
                    vec.addElement(s);
                else
                    putInHash(s);
            }

        }
        catch (Exception ex)
        {
            // A failure only prints; parsing still goes on with the bytes after i.
            ex.printStackTrace();
        }
        // One recursion level per segment; when the marker was the last byte the count is 0, and
        // when no marker was found it is -1, so parsing stops.
        if ((data.length - i - 1) > 0)// 跳过分隔符，继续解析剩余部分
        {
            byte[] nData = new byte[data.length - i - 1];
            System.arraycopy(data, i + 1, nData, 0, data.length - i - 1);
            readTradeData(nData);
        }
    }

    /**
     * Splits at the first '=', so the value may itself contain '='; segments without '=' are
     * dropped and a repeated key keeps its last value.
     */
    private void putInHash(String s)
    {
        int index = s.indexOf("=");
        if (index >= 0)

        {
            String s1 = s.substring(0, index);
            String s2 = s.substring(index + 1, s.length());
            hash.put(s1, s2);

        }

    }

    /**
     * Returns null for an absent key; hash exists only after the two-argument constructor.
     */
    public String getHashData(String key)
    {
        return hash.get(key);
    }

    /**
     * 得到交易返回的表格, 若没有表则返回null
     * 
     * @return
     */
    public String[][] getTable()
    {
        String s[][];

        if (tableIndex <= 0)
        {
            s = null;
        }
        else
        {

            // Rows are vec.size() / tableIndex rounded down, so leftover cells are dropped: 5
            // cells with 2 columns give 2 rows and the fifth is ignored.
            s = new String[vec.size() / tableIndex][tableIndex];

            for (int i = 0; i < vec.size() / tableIndex; i++)
            {
                for (int j = 0; j < tableIndex; j++)
                {
                    // Cells fill row by row: cell k goes to row k / tableIndex, column k %
                    // tableIndex.
                    s[i][j] = vec.elementAt(i * tableIndex + j);
                }

            }

        }

        return s;
    }

    /**
     * The prefix comes from readShort, so values from 0x8000 up come back negative and checkCount
     * then refuses them; at end of stream it yields 0.
     */
    public int readLength()
    {
        size = readShort();
        return size;
    }

    /**
     * Negative counts always throw; with bin present, so does count * elementSize beyond the
     * unread bytes. elementSize 0 checks only the sign, and the long parameter lets callers pass a
     * rows × columns product without int overflow.
     */
    private int checkCount(long count, int elementSize)
    {
        if (count < 0 || (bin != null && count * elementSize > bin.available()))
        {
            throw new RuntimeException();
        }
        return (int) count;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Any failure, end of stream included, becomes an unchecked RuntimeException rather than a
     * default value.
     */
    public boolean readBoolean()
    {
        try
        {
            return in.readBoolean();
        }
        catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    public boolean[] readBooleans()
    {
        // Count prefix, then one byte per value.
        boolean values[] = new boolean[checkCount(this.readLength(), 1)];

        for (int i = 0; i < values.length; i++)
            values[i] = readBoolean();
        return values;
    }

    public boolean[][] readBooleans2()
    {
        boolean values[][];
        // A row count is read first and, only when it is non-zero, a column count; prefixes 2 and
        // 3 then consume six more bytes, row by row.
        int length = readLength();
        if (length == 0)
        {
            values = new boolean[0][];
        }
        else
        {
            final int[] dims = new int[] { checkCount(length, 0), checkCount(readLength(), 0) };
            // The product is checked at one byte per cell before allocating.
            checkCount((long) dims[0] * dims[1], 1);
            // Array.newInstance with both dimensions builds a rectangular array, so
            // values[0].length is every row's width.
            values = (boolean[][]) Array.newInstance(boolean.class, dims);
            for (int i = 0; i < values.length; i++)
            {
                for (int j = 0; j < values[0].length; j++)
                {
                    values[i][j] = readBoolean();
                }
            }

        }
        return values;
    }

    /**
     * Returns the signed byte, -128 to 127; failure throws RuntimeException.
     */
    public int readByte()
    {
        try
        {
            return in.readByte();
        }
        catch (Exception e)
        {
            throw new RuntimeException();
        }
    }

    public int[] readBytes()
    {
        int values[] = new int[checkCount(this.readLength(), 1)];

        for (int i = 0; i < values.length; i++)
            values[i] = readByte();
        return values;
    }

    public int[][] readBytes2()
    {
        int values[][];
        int length = readLength();
        if (length == 0)
        {
            values = new int[0][];
        }
        else
        {
            // Same row and column layout as readBooleans2, one signed byte per cell.
            final int[] dims = new int[] { checkCount(length, 0), checkCount(readLength(), 0) };
            checkCount((long) dims[0] * dims[1], 1);
            values = (int[][]) Array.newInstance(int.class, dims);
            for (int i = 0; i < values.length; i++)
            {
                for (int j = 0; j < values[0].length; j++)
                {
                    values[i][j] = readByte();
                }
            }
        }
        return values;
    }

    public int readShort()
    {

        try
        {
            // Low byte first, sign-extended by the short cast: 0x34, 0x12 gives 0x1234 and 0xFF,
            // 0xFF gives -1.
            int b2 = in.read();
            int b1 = in.read();
            // read() returns -1 at end of stream, so a negative OR means a byte was missing; the
            // trace is printed and 0 returned.
            if ((b1 | b2) < 0)
            {
                throw new EOFException();
            }
            return (short) ((b1 << 8) + (b2 << 0));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 按照java 原来的方式解析
     * 
     * @return
     */
    public int readShortEx()
    {
        try
        {
            // High byte first: 0x12, 0x34 gives 0x1234. in.read may fill fewer than two bytes
            // without error, and unfilled bytes stay 0.
            byte[] bytes = new byte[2];
            in.read(bytes);
            return (short) (((bytes[0] << 8) & 0xFF00) | (bytes[1] & 0xFF));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return 0;
    }

    public float readFloat()
    {
        float result;
        try
        {
            // DataInputStream.readFloat takes the high byte first; on error the result is 0.
            result = in.readFloat();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0.0f;
        }
        return result;
    }

    public float readFloatxEx()
    {
        float result;
        try
        {
            byte[] b = new byte[4];
            in.read(b);

            // Four bytes combined high byte first by getIntEx, then reinterpreted as float bits.
            result = Float.intBitsToFloat(getIntEx(b));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0.0f;
        }
        return result;
    }

    public float readDouble()
    {
        float result;
        try
        {
            result = in.readFloat();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0.0f;
        }
        return result;
    }

    /**
     * 按照java 原来的方式（高字节在前）解析8字节double
     * 
     * @return
     */
    public double readDoubleEx()
    {
        double result;
        try
        {
            byte[] b = new byte[8];
            in.read(b);
            // The eight bytes are combined high byte first into the bit pattern that
            // longBitsToDouble turns into the value.
            long temp = this.readInt8Ex(b);
            result = Double.longBitsToDouble(temp);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            result = 0.0f;
        }
        return result;
    }

    public int readUnsignedShort()
    {
        int result;
        try
        {
            int b2 = in.read();
            int b1 = in.read();
            // Low byte first without sign extension, so 0xFF, 0xFF gives 65535.
            result = (b1 << 8) + (b2 << 0);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    public int[] readShorts()
    {
        // Count prefix, then two bytes per value, checked at two bytes each.
        int values[] = new int[checkCount(this.readLength(), 2)];

        for (int i = 0; i < values.length; i++)
            values[i] = readShort();
        return values;
    }

    public int[][] readShorts2()
    {
        int values[][];
        int length = readLength();
        if (length == 0)
        {
            values = new int[0][];
        }
        else
        {
            final int[] dims = new int[] { checkCount(length, 0), checkCount(readLength(), 0) };
            // Two bytes per cell.
            checkCount((long) dims[0] * dims[1], 2);
            values = (int[][]) Array.newInstance(int.class, dims);
            for (int i = 0; i < values.length; i++)
            {
                for (int j = 0; j < values[0].length; j++)
                {
                    values[i][j] = readShort();
                }
            }
        }
        return values;
    }

    public String readStock()
    {
        String code = "";
        // The int is read low byte first; its low 6 bits select the market prefix (1 SH, 0 SZ, 45
        // BI, any other value none) and the next 24 bits hold six 4-bit digits, most significant
        // first. Example: (0x600000 << 6) | 1 decodes to SH600000.
        int marketstock = readInt();
        int market = (marketstock >>> 0) & 0x3F;
        if (market == 1)
        {
            code += "SH";
        }
        else if (market == 0)
        {
            code += "SZ";
        }
        else if (market == 45)
        {
            code += "BI";
        }
        marketstock = marketstock >>> 6;
        int num6 = marketstock & 0xF;
        int num5 = (marketstock >>> 4) & 0xF;
        int num4 = (marketstock >>> 8) & 0xF;
        int num3 = (marketstock >>> 12) & 0xF;
        int num2 = (marketstock >>> 16) & 0xF;
        int num1 = (marketstock >>> 20) & 0xF;
        if (market != 45)
        {
            code += "" + num1 + num2 + num3 + num4 + num5 + num6;
        }
        else
        {
            // BI codes keep only the first four digits.
            code += "" + num1 + num2 + num3 + num4;
        }

        return code;
    }

    public String readCodeWithMarket()
    {
        // A 7-byte zero-terminated code, then one market byte; markets other than 0, 1 and 90
        // leave s null.
        String code = readStringFromByteArray(7);

        int marketType = readByte();
        String s = null;
        switch (marketType)
        {
            case 0:
                s = "SZ" + code;
                break;
            case 1:
                s = "SH" + code;
                break;
            case 90:
                s = "BI" + code;
                break;
        }
        return s;
    }

    public int readInt()
    {
        int result;
        try
        {
            // Low byte first: 0x01, 0x00, 0x00, 0x00 gives 1; end of stream prints the trace and
            // gives 0.
            int b4 = in.read();
            int b3 = in.read();
            int b2 = in.read();
            int b1 = in.read();
            if ((b1 | b2 | b3 | b4) < 0)
            {
                throw new EOFException();
            }
            result = ((b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    public int getIntEx()
    {
        try
        {
            byte[] b = new byte[4];
            in.read(b);
            // High byte first: 0x00, 0x00, 0x01, 0x00 gives 256. Each mask strips the sign
            // extension Java applies when a byte is promoted.
            return (((b[0] << 24) & 0xFF000000) | ((b[1] << 16) & 0xFF0000) | ((b[2] << 8) & 0xFF00) | (b[3] & 0xFF));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getIntEx(byte[] b)
    {
        // Same high-byte-first combination over the first four entries; b must hold at least four
        // bytes.
        return (((b[0] << 24) & 0xFF000000) | ((b[1] << 16) & 0xFF0000) | ((b[2] << 8) & 0xFF00) | (b[3] & 0xFF));
    }

    /**
     * 按照java 原有方式取值
     * 
     * @return
     */
    public long readInt8Ex()
    {
        try
        {
            byte[] b = new byte[8];
            in.read(b);

            // Eight bytes high byte first; casting to long before shifting keeps shifts of 32 and
            // more from wrapping, and each mask drops sign extension.
            return (((long) b[0] << 56) & 0xFF00000000000000L | ((long) b[1] << 48) & 0xFF000000000000L
                    | ((long) b[2] << 40) & 0x0000FF0000000000L | ((long) b[3] << 32) & 0x000000FF00000000L
                    | ((long) b[4] << 24) & 0x00000000FF000000L | ((long) b[5] << 16) & 0x0000000000FF0000L
                    | ((long) b[6] << 8) & 0x000000000000FF00L | ((long) b[7] & 0x00000000000000FFL));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public long readInt8Ex(byte[] b)
    {
        try
        {
            // Fewer than eight entries raise an index error, which is caught and yields 0.
            return (((long) b[0] << 56) & 0xFF00000000000000L | ((long) b[1] << 48) & 0xFF000000000000L
                    | ((long) b[2] << 40) & 0x0000FF0000000000L | ((long) b[3] << 32) & 0x000000FF00000000L
                    | ((long) b[4] << 24) & 0x00000000FF000000L | ((long) b[5] << 16) & 0x0000000000FF0000L
                    | ((long) b[6] << 8) & 0x000000000000FF00L | ((long) b[7] & 0x00000000000000FFL));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public long readUnsignedInt()
    {
        long result;
        try
        {
            // Low byte first into a long, so the result spans 0 to 4294967295 with no sign.
            long b4 = in.read();
            long b3 = in.read();
            long b2 = in.read();
            long b1 = in.read();
            if ((b1 | b2 | b3 | b4) < 0)
            {
                throw new EOFException();
            }
            result = ((b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    public long readSignedLargeInt()
    {
        long result;
        try
        {
            // Four bytes, low byte first. In the top byte, bit 7 is the sign, bits 5 and 6 a scale
            // s, and its low 5 bits plus the lower three bytes form a 29-bit magnitude shifted
            // left by 4 × s bits. Example: 0x10, 0x00, 0x00, 0xA0 has sign 1, s 1, magnitude 16,
            // giving -256.
            long b4 = in.read();
            long b3 = in.read();
            long b2 = in.read();
            long b1 = in.read();

            long newBit = b1 & 31;
            newBit = ((newBit << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0));
            newBit = newBit << (((b1 >> 5) & 3) * 4);
            boolean is = ((b1 >> 7) == 1);
            if (is)
            {
                result = -newBit;
            }
            else
            {
                result = newBit;
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * 按第29位的放大标志还原数值，保留符号
     * 
     * @param i
     * @return
     */
    public long getUnsignedInt(int i)
    {
        boolean bSigned = false;
        if (i < 0)
        {
            bSigned = true;
            i = -i;
        }

        // Bit 29 of the magnitude is the scale flag; when set, the magnitude is shifted left four
        // bits, so 0x20000001 becomes 0x200000010, while -5 without the flag stays -5.
        int iTemp = i;
        iTemp = iTemp >> 29;

        iTemp = iTemp & 1;
        long t;
        if (iTemp == 0)
            t = bSigned ? -i : i;
        else
        {
            long t1 = i & 0xffffffffL;
            t = t1 << (iTemp * 4);
            t = bSigned ? -t : t;
        }
        return t;
    }

    public int[] readInts()
    {
        // Count prefix, then four bytes per value.
        int values[] = new int[checkCount(this.readLength(), 4)];

        for (int i = 0; i < values.length; i++)
            values[i] = readInt();
        return values;
    }

    public int[][] readInts2()
    {
        int values[][];
        int length = readLength();
        if (length == 0)
        {
            values = new int[0][];
        }
        else
        {
            final int[] dims = new int[] { checkCount(length, 0), checkCount(readLength(), 0) };
            checkCount((long) dims[0] * dims[1], 4);
            values = (int[][]) Array.newInstance(int.class, dims);
            for (int i = 0; i < values.length; i++)
            {
                for (int j = 0; j < values[0].length; j++)
                {
                    values[i][j] = readInt();
                }
            }
        }
        return values;
    }

    public int[] readNumbers()
    {
        // A one-byte width selector picks the element reader: 1 bytes, 2 shorts, any other value
        // four-byte ints.
        int size = readByte();
        if (size == 1)
            return readBytes();
        if (size == 2)
            return readShorts();
        return readInts();
    }

    public int[][] readNumbers2()
    {
        // Same selector for the two-dimensional forms.
        int size = readByte();
        if (size == 1)
            return readBytes2();
        if (size == 2)
            return readShorts2();
        return readInts2();
    }

    public long readLong()
    {
        long result;
        try
        {
            // Eight bytes low byte first; end of stream gives 0.
            long b8 = in.read();
            long b7 = in.read();
            long b6 = in.read();
            long b5 = in.read();
            long b4 = in.read();
            long b3 = in.read();
            long b2 = in.read();
            long b1 = in.read();
            if ((b1 | b2 | b3 | b4 | b5 | b6 | b7 | b8) < 0)
            {
                throw new EOFException();
            }
            result = ((b1 << 56) + (b2 << 48) + (b3 << 40) + (b4 << 32)
                    + (b5 << 24) + (b6 << 16) + (b7 << 8) + (b8 << 0));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * 读取带两字节长度前缀的UTF-8字符串
     * 
     * @return
     */
    public String readString()
    {
        String s;
        try
        {
            // The prefix is checked against the unread bytes before the buffer is made; if the
            // stream still runs short, readFully throws EOFException and the method returns null.
            int len = checkCount(readLength(), 1);
            byte[] b = new byte[len];
            in.readFully(b);
            s = new String(b, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 读GBK编码的字符串
     * 
     * @return
     */
    public String readGBKString()
    {
        String s;
        try
        {
            int len = checkCount(readLength(), 1);
            byte[] b = new byte[len];
            in.readFully(b);
            s = new String(b, "gbk");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            s = null;
        }
        return s;
    }

    public String readAnsiString()
    {
        String s;
        try
        {
            int len = checkCount(readLength(), 1);
            byte[] b = new byte[len];
            in.readFully(b);
            // No charset is given, so decoding uses the platform default.
            s = new String(b);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * 读取固定长度的GBK字符串
     * 
     * @return
     */
    public String readString(int num)
    {
        try
        {
            // Reads exactly num bytes; the extra zero slot lies outside the decoded range, and
            // zero bytes within it are not treated as an end.
            int len = num + 1;
            byte b[] = new byte[len];
            for (int i = 0; i < num; i++)
            {

                b[i] = in.readByte();
            }
            b[len - 1] = 0;
            return new String(b, 0, num, "GBK");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 当前版本的字符串取法
     * 
     * @return
     */
    public String readStringNew()
    {
        String s;
        try
        {
            int len = checkCount(readLength(), 1);
            byte[] b = new byte[len];
            in.readFully(b);
            s = new String(b, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            s = null;
        }
        return s;
    }

    public String[] readStrings()
    {
        // Each element needs at least its two-byte length, hence element size 2 in the check.
        String values[] = new String[checkCount(this.readLength(), 2)];

        for (int i = 0; i < values.length; i++)
            values[i] = readString();
        return values;
    }

    public String[][] readStrings2()
    {
        // Each row is its own readStrings with its own count, so rows may differ in length.
        String values[][] = new String[checkCount(this.readLength(), 2)][];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = readStrings();
        }
        return values;

    }

    public byte[] readByteArrayWithEndFlag()
    {
        byte[] values = new byte[checkCount(this.readLength(), 1) + 1];// 多一字节表示结束标志

        // The loop reads length + 1 bytes, so the end flag is consumed from the stream as well.
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (byte) readByte();
        }
        return values;
    }

    /**
     * 取长度 在某些情况下是需要取长的
     * 
     * @return
     */
    public byte[] readByteArray()
    {
        byte[] values = new byte[checkCount(this.readLength(), 1)];

        for (int i = 0; i < values.length; i++)
        {
            values[i] = (byte) readByte();
        }
        return values;
    }

    /**
     * 取固定长度
     * 
     * @param length
     * @return
     */
    public byte[] readByteArray(int length)
    {
        // No count check here; running out of bytes throws RuntimeException from readByte.
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i++)
        {
            bytes[i] = (byte) readByte();
        }
        return bytes;
    }

    public int[] readIntArray(int length)
    {
        int bytes[] = new int[length];

        for (int i = 0; i < length; i++)
        {
            try
            {
                // Unsigned values 0 to 255; a failed read stores -1 and the loop goes on.
                bytes[i] = in.readUnsignedByte();
            }
            catch (IOException e)
            {
                bytes[i] = -1;
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public String readStringFromByteArray(int length)
    {
        return readStringFromByteArray(length, null);
    }

    /**
     * 特殊的取字符串的方法， 长度固定，如果内容在被0结束，则以0所在位置即为字符串长度，如abc0\0\0\0\0\0\0\0 length=10,
     * length即使固定的
     * 如果需要指定字符串编码处理，则传入enc.(ASCII...) 
     * @param length
     * @return
     */
    public String readStringFromByteArray(int length, String enc)
    {
        byte bytes[] = new byte[length + 1];// 多一字节表示结束标志
        boolean end = false;
        // All length bytes are always read so the stream stays aligned; after the first zero the
        // rest are discarded and bytes[i] stays 0, keeping end true.
        for (int i = 0; i < length; i++)
        {
            if (end)
                readByte();// 读完即扔
            else
                bytes[i] = (byte) readByte();

            if (bytes[i] == 0)
            {
                end = true;
            }
        }
        // The sentinel stops the scan when no zero was read: with length 4 and bytes 'abcd', n
        // ends at 4.
        bytes[length] = 0;
        int n = 0;
        while (bytes[n] != 0)
            n++;
        String s;
        if (enc == null)
        {
        	// Without enc the platform default charset decodes.
        	s = new String(bytes, 0, n);
        }
        else
        {
        	try
			{
				// An unknown encoding name prints the trace and yields null.
				s = new String(bytes, 0, n, enc);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				s=null;
			}
        }
        return s;
    }

    public byte[] getOthers()
    {
        try
        {
            // available() gives the bytes readable without blocking, which for byte-array input is
            // the whole remainder of the packet.
            int num = in.available();
            byte bytes[] = new byte[num];
            for (int i = 0; i < num; i++)
            {
                bytes[i] = in.readByte();
            }

            return bytes;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    public Vector<String> readVector()
    {
        // Each string needs at least its two-byte length, so the count is checked at two bytes
        // each.
        int num = checkCount(readLength(), 2);
        Vector<String> v = new Vector<String>(num);
        for (int i = 0; i < num; i++)
        {
            v.addElement(readString());
        }
        return v;
    }

    public void cloese()
    {
        // 当字符串读完之后需要，将输入流close
        try
        {

            // After this in and bin are null, so any further read fails with NullPointerException.
            if (in != null)
                in.close();
            if (bin != null)
                bin.close();
            in = null;
            bin = null;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    public int getAvailable()
    {
        try
        {
            // Reports bin's remaining bytes; with the stream constructor it is always 0.
            return bin == null ? 0 : bin.available();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 包体中还是否有包，用来处理多次有头两字节长度的
     * 
     * @return
     */
    public boolean isAvailable()
    {
        try
        {
            // Uses in rather than bin, so it also works for the stream constructor.
            return in.available() > 0;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;

    }
}
