/*
 * Hashes a string with a named MessageDigest algorithm, using MD5 when none is given, and returns
 * the digest as text built byte by byte in bytes2Hex. Null input or an unknown algorithm name
 * yields null.
 */
package com.cysabex.widget.control.share;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密
 * 
 */
public class EncryptUtil
{

    public static String encrypt(String strSrc, String encName)
    {
        MessageDigest md = null;
        String strDes = null;
        byte[] bt = null;
        if (strSrc != null)
            bt = strSrc.getBytes();
        else
            return strDes;
        try
        {
            if (encName == null)
            {
                encName = "MD5";
            }
            md = MessageDigest.getInstance(encName);
            md.update(bt);
            strDes = bytes2Hex(md.digest()); 
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        return strDes;
    }

    private static String bytes2Hex(byte[] bts)
    {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bts.length; i++)
        {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString yields
            // ff rather than ffffffff.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1)
            {
                tmp += "0";
            }
            des += tmp;
        }
        return des;
    }
}
