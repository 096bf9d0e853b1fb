/*
 * Computes lowercase hex MD5 digests of files, strings and byte arrays with one shared
 * MessageDigest. Each digest path ends in digest(), which returns the hash and resets the instance
 * for the next caller. The synchronized methods keep callers from interleaving updates on that
 * shared instance.
 */
package com.lanrevan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util
{
  /**
   * Shared by every method; it stays null if the MD5 algorithm is unavailable.
   */
  protected static MessageDigest digest = null;
  protected static char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
  static
  {
    try
    {
      digest = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException nsae)
    {
      nsae.printStackTrace();
    }
  }

  /**
   * Maps the whole file read-only and feeds it to the digest in one update.
   */
  public static synchronized String md5OfMappedFile(File file) throws IOException
  {
    // 创建一个读取文件的输入流对象
    FileInputStream in = new FileInputStream(file);
    String md5Hex;
    try
    {
      FileChannel channel = in.getChannel();
      MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY,
          0, file.length());
      // 直接把MappedByteBuffer传递给MD5
      digest.update(byteBuffer);
      md5Hex = toHexString(digest.digest());
    }
    finally
    {
      in.close();
    }

    return md5Hex;
  }

  public static synchronized String md5OfFile(File file) throws IOException
  {
    // 创建一个读取文件的输入流对象
    InputStream in = new FileInputStream(file);
    // 每次缓冲1024字节
    byte[] buffer = new byte[1024];

    int len = -1;

    try
    {
      // 循环读取文件，将缓动字节传入MD5消息摘要中，累积计算该文件的MD5值
      while ((len = in.read(buffer)) > 0)
      {
        digest.update(buffer, 0, len);
      }
    }
    finally
    {
      in.close();
    }
    // 字节转化为十六进制字符串
    return toHexString(digest.digest());
  }

  private static String toHex(byte[] bytes, int offset, int length)
  {
    StringBuffer sb = new StringBuffer(2 * length);

    for (int i = offset, n = offset + length; i < n; i++)
    {
      appendHexByte(bytes[i], sb);
    }

    return sb.toString();
  }

  private static void appendHexByte(byte b, StringBuffer sb)
  {
    // Example: byte 0xAB widens to int 0xFFFFFFAB. Masking with 0xF0 before shifting gives 0xA, so
    // 'a', and masking with 0xF gives 0xB, so 'b'. Masking first keeps the sign bits out of the
    // index.
    char c0 = HEX_DIGITS[(b & 0xF0) >> 4];
    char c1 = HEX_DIGITS[b & 0xF];
    sb.append(c0);
    sb.append(c1);
  }

  /**
   * Uses the platform default charset, so non-ASCII text can hash differently across devices. The
   * work is done in the synchronized md5Bytes.
   */
  public static String md5Hex(String str)
  {
    return md5Bytes(str.getBytes());
  }

  public static synchronized String md5Bytes(byte[] src)
  {
    digest.update(src);

    return toHexString(digest.digest());
  }

  static String toHexString(byte[] b)
  {
    return toHex(b, 0, b.length);
  }

  /**
   * Compares case-sensitively against lowercase hex, so an expected value containing uppercase
   * letters never matches.
   */
  public static boolean verifyMd5(String str, String md5)
  {
    return md5Hex(str).equals(md5);
  }
}
