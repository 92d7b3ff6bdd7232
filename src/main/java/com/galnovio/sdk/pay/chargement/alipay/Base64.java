/*
 * Standard Base64 over byte arrays and strings, using A–Z, a–z, 0–9, '+' and '/' with '=' padding.
 * A static block fills a 64-entry encode table and a 128-entry decode table in which every other
 * ASCII code maps to -1; both methods rely on these tables. decode strips spaces, tabs, CR and LF,
 * decodes the full four-character groups, then checks the last group against its padding and
 * returns null on the malformed shapes it tests. encode packs each three bytes into four
 * characters and pads a final partial group.
 */
package com.galnovio.sdk.pay.chargement.alipay;

import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * Base64编解码算法
 */
public final class Base64 {

    /**
     * Indexed by ASCII code. The value -1 marks characters outside the alphabet, which is how
     * isBase64Char rejects '=' and every other non-alphabet character.
     */
    private final static byte[] decodeTable = new byte[128];
    private final static char[] encodeTable = new char[64];
    static {
        int i;
        int j;

        for (i = 0; i < 128; i++)
            decodeTable[i] = (byte) -1;
        for (i = 'Z'; i >= 'A'; i--)
            decodeTable[i] = (byte) (i - 'A');

        for (i = 'z'; i >= 'a'; i--)
            decodeTable[i] = (byte) (i - 'a' + 26);

        for (i = '9'; i >= '0'; i--)
            decodeTable[i] = (byte) (i - '0' + 52);

        // '+' and '/' take values 62 and 63, after the 26 upper-case letters, 26 lower-case
        // letters and 10 digits.
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);

        for (i = 0, j = 0; i <= 25; i++, j++)
            encodeTable[i + 26] = (char) ('a' + j);

        for (i = 0, j = 0; i <= 9; i++, j++)
            encodeTable[i + 52] = (char) ('0' + j);

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 是否为填充符
     * 
     * @param c
     *            待判断的字符
     * @return true：是填充符'='，false：不是
     */
    private static boolean isPadding(char c) {
        return c == '=';
    }

    /**
     * 是否Base64字符
     * 
     * @return true：是字符，false：不是
     */
    private static boolean isBase64Char(char c) {
        // The c < 128 test must come first, because decodeTable has only 128 entries and a wider
        // char would index past its end.
        return (c < 128) && (decodeTable[c] != -1);
    }

    /**
     * 解码
     * 
     * @return 解码后的字节数组
     */
    public static byte[] decode(String base64Data) {
        if (base64Data == null)
            return null;
        int i, iRet;
        char[] pStr = base64Data.toCharArray();
        // ------------------------------------------
        // 在源字串中删除空格、回车换行
        if (pStr == null) {
            iRet = 0;
        } else {
            int iLen = pStr.length;
            iRet = 0;
            // Compacts the array in place. iRet is the write index, so after the loop the first
            // iRet chars are the input without whitespace; for example, "TW Fu\n" becomes "TWFu"
            // with iRet 4.
            for (i = 0; i < iLen; i++) {
                char chTmp = pStr[i];
                boolean bIsSkip = (chTmp == 32) || (chTmp == 13) || // 回车换行
                        (chTmp == 10) || (chTmp == 9);
                if (!bIsSkip) { // 如果出现字符就复制到字串中，否则越过
                    pStr[iRet] = pStr[i];
                    ++iRet;
                }
            }
        }
        // ------------------------------------------
        int iLen = iRet; // 新字串的有效长度
        // Only whole four-character groups are accepted, so a stripped length of 6 returns null.
        if ((iLen % 4) != 0)
            return null;
        int iGroups; // Base64编码单元
        iGroups = iLen / 4; // 每4个字符为一个编码单元
        // Input that is empty or only whitespace decodes to an empty array, not null.
        if (iGroups == 0)
            return new byte[] {};
        // Sized for three bytes per group. The padded cases below copy into a shorter array.
        byte[] pBuf = new byte[3 * iGroups]; // 输出缓冲区的最大长度
        int iDstIndex;
        int iSrcIndex;
        // Covers every group except the last, where padding is not allowed. Because '=' maps to
        // -1, a padding character here returns null.
        for (iDstIndex = 0, iSrcIndex = 0, i = 0; i < iGroups - 1; i++) {
            char ch0 = pStr[iSrcIndex++];
            if (!isBase64Char(ch0))
                return null;

            char ch1 = pStr[iSrcIndex++];
            if (!isBase64Char(ch1))
                return null;

            char ch2 = pStr[iSrcIndex++];
            if (!isBase64Char(ch2))
                return null;

            char ch3 = pStr[iSrcIndex++];
            if (!isBase64Char(ch3))
                return null;

            byte b0 = decodeTable[ch0];
            byte b1 = decodeTable[ch1];
            byte b2 = decodeTable[ch2];
            byte b3 = decodeTable[ch3];

            // Regroups four 6-bit values into three bytes: all of b0 plus the top two bits of b1;
            // the low four bits of b1 plus the top four of b2; the low two bits of b2 plus all of
            // b3. Example: "TWFu" maps to 19, 22, 5 and 46, which give 77, 97 and 110, the bytes
            // of "Man".
            pBuf[iDstIndex++] = (byte) (b0 << 2 | b1 >> 4);
            pBuf[iDstIndex++] = (byte) ((b1 & 0xF) << 4 | (b2 >> 2 & 0xF));
            pBuf[iDstIndex++] = (byte) (b2 << 6 | b3);
        }
        // --------------------------------------------
        // 处理结尾最后一个编码单元
        char ch0, ch1, ch2, ch3;
        byte b0, b1, b2, b3;
        // --------------------------------------------
        ch0 = pStr[iSrcIndex++];
        if (!isBase64Char(ch0))
            return null;
        // --------------------------------------------
        ch1 = pStr[iSrcIndex++];
        if (!isBase64Char(ch1))
            return null;
        // --------------------------------------------
        b0 = decodeTable[ch0];
        b1 = decodeTable[ch1];
        // --------------------------------------------
        ch2 = pStr[iSrcIndex++];
        ch3 = pStr[iSrcIndex++];
        // In the last group, two data characters give three bytes, "==" gives one byte and a data
        // character followed by '=' gives two bytes. Any other combination returns null.
        if (isBase64Char(ch2) && isBase64Char(ch3)) {
            // 2个等号都不是
            b2 = decodeTable[ch2];
            b3 = decodeTable[ch3];
            // 2个等号都不是
            pBuf[iDstIndex++] = (byte) (b0 << 2 | b1 >> 4);
            // 有3个字节
            // ---------------------------------------------------
            pBuf[iDstIndex++] = (byte) ((b1 & 0xF) << 4 | (b2 >> 2 & 0xF));
            pBuf[iDstIndex++] = (byte) (b3 | b2 << 6);
            // ---------------------------------------------------
            return pBuf;
        } else if (isPadding(ch2) && isPadding(ch3)) {
            // 有1个字节
            if ((b1 & 0xF) != 0) {
                return null;
            } else {
                // ---------------------------------------------------
                byte[] pDec = new byte[3 * iGroups - 2];
                System.arraycopy(pBuf, 0, pDec, 0, (iGroups - 1) * 3);
                // ---------------------------------------------------
                pDec[iDstIndex] = (byte) (b0 << 2 | b1 >> 4);
                // ---------------------------------------------------
                return pDec;
            }
        } else if (!isPadding(ch2) && isPadding(ch3)) { // 有2个字节
            b2 = decodeTable[ch2];
            // ---------------------------------------------------
            if ((b2 & 3) != 0)
                return null;
            byte[] pDec = new byte[3 * iGroups - 1];
            System.arraycopy(pBuf, 0, pDec, 0, (iGroups - 1) * 3);
            // ---------------------------------------------------
            pDec[iDstIndex++] = (byte) (b0 << 2 | b1 >> 4);
            pDec[iDstIndex] = (byte) ((b1 & 0xF) << 4 | (b2 >> 2 & 0xF));
            // ---------------------------------------------------
            return pDec;
        } else {
            return null;
        }
    }

    /**
     * 编码
     */
    public static String encode(byte[] data) {
        if (data == null)
            return null;
        // 数据的总位数
        int iLen = data.length << 3;
        if (iLen == 0)
            return "";
        // 还剩下最后几位的个数
        int iRemain = iLen % 24;
        // 编码单元个数
        int iGroups = iLen / 24;
        // 实际编码单元个数
        int iGrpActual;
        if (iRemain == 0)
            iGrpActual = iGroups;
        else
            iGrpActual = iGroups + 1;
        if (BaseUtils.sDebug)
            Log.i("pay", "" + iGroups);
        // Four characters per group, including a partial one, so 4 bytes give 8 characters.
        char[] pBuf = new char[iGrpActual << 2];
        byte b0, b1, b2, b0Sav, b1Sav, b2Sav;
        int iDstIndex = 0;
        int iSrcIndex = 0;
        for (int i = 0; i < iGroups; i++) {
            b0 = data[iSrcIndex++];
            b1 = data[iSrcIndex++];
            b2 = data[iSrcIndex++];
            if (BaseUtils.sDebug)
                Log.i("pay", "" + b0 + "" + b1 + "" + b2);
            // 对第2个和第3个byte的高位设置0
            // 80=>1000 0000, 7F=>0111 1111, 0000 1111=>0xf
            b0Sav = (byte) (b0 & 0x3);
            b1Sav = (byte) (b1 & 0xf);
            b2Sav = (byte) (b2 & 0x3f);
            // Java bytes are signed, so >> copies the sign bit. For a byte with its top bit set,
            // the XOR clears those copied bits, which gives the result of an unsigned shift.
            // Example: 0xFF >> 2 is -1, and (byte)(-1 ^ 0xc0) is 63.
            b0 = (b0 & 0x80) == 0 ? (byte) (b0 >> 2)
                    : (byte) ((b0 >> 2) ^ 0xc0);
            b1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 4)
                    : (byte) ((b1 >> 4) ^ 0xf0);
            b2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 6)
                    : (byte) ((b2 >> 6) ^ 0xfc);
            if (BaseUtils.sDebug) {
                Log.i("pay", "" + b1);
                Log.i("pay", "" + (b0Sav << 4));
                Log.i("pay", "" + (b0Sav << 4 | b1));
            }
            // Example: for "Man" (77, 97, 110), the indexes are 19, 1<<4|6 = 22, 1<<2|1 = 5 and
            // 46, which select 'T', 'W', 'F' and 'u'.
            pBuf[iDstIndex++] = encodeTable[b0];
            pBuf[iDstIndex++] = encodeTable[b0Sav << 4 | b1];
            pBuf[iDstIndex++] = encodeTable[b1Sav << 2 | b2];
            pBuf[iDstIndex++] = encodeTable[b2Sav];
        }
        // ---------------------------------------------------
        if (iRemain == 8) { // 剩余1个字节
            b0 = data[iSrcIndex];
            b0Sav = (byte) (b0 & 0x3);
            // 80=>1000 0000, 7F=>0111 1111, 0000 1111=>0xf
            if (BaseUtils.sDebug) {
                Log.i("pay", "" + b0);
                Log.i("pay", "" + (b0 >> 2));
            }
            b0 = (b0 & 0x80) == 0 ? (byte) (b0 >> 2)
                    : (byte) ((b0 >> 2) ^ 0xc0);
            pBuf[iDstIndex++] = encodeTable[b0];
            pBuf[iDstIndex++] = encodeTable[b0Sav << 4];
            pBuf[iDstIndex++] = '=';
            pBuf[iDstIndex++] = '=';
        } else if (iRemain == 16) {
            b0 = data[iSrcIndex++];
            b1 = data[iSrcIndex++];
            b0Sav = (byte) (b0 & 0x3);
            b1Sav = (byte) (b1 & 0xf);
            // 80=>1000 0000, 7F=>0111 1111, 0000 1111=>0xf
            b0 = (b0 & 0x80) == 0 ? (byte) (b0 >> 2)
                    : (byte) ((b0 >> 2) ^ 0xc0);
            b1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 4)
                    : (byte) ((b1 >> 4) ^ 0xf0);
            pBuf[iDstIndex++] = encodeTable[b0];
            pBuf[iDstIndex++] = encodeTable[(b0Sav << 4) | b1];
            pBuf[iDstIndex++] = encodeTable[b1Sav << 2];
            pBuf[iDstIndex++] = '=';
        }
        return new String(pBuf);
    }
}
