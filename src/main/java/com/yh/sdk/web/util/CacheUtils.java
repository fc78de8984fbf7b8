package com.yh.sdk.web.util;

import android.content.Context;

import com.yh.sdk.intl.core.YHSDK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class CacheUtils {

  /**
   * 获取缓存目录
   * @return 返回缓存路径
   */
  public static String getCacheDirectory() {
    Context context = YHSDK.sharedInstance().getApplication();
    // Passing an empty type gives the root of the external files directory. It can be null when
    // storage is unavailable, which is why internal storage is the fallback.
    final File eFiles = context.getExternalFilesDir("");
    return (eFiles != null && eFiles.exists()) ? eFiles.getAbsolutePath()
        : context.getFilesDir().getAbsolutePath();
  }

  /**
   * 保存缓存资源
   * @param cacheFile 本地缓存文件
   * @param inputStream 要缓存到本地的资源
   * @return 返回缓存是否成功
   */
  public static boolean saveCache(File cacheFile, InputStream inputStream) {
    return saveCache(cacheFile, inputStream, 0);
  }

  /**
   * 保存缓存资源
   * @param cacheFile 本地缓存文件
   * @param inputStream 要缓存到本地的资源
   * @param skipLength 开始写入前在文件中跳过的长度
   * @return 返回缓存是否成功
   */
  public static boolean saveCache(File cacheFile, InputStream inputStream, long skipLength) {
    RandomAccessFile randomAccessFile = null;
    BufferedInputStream bis = null;
    try {
      if (!cacheFile.exists()) {
        cacheFile.createNewFile();
      }
      randomAccessFile = new RandomAccessFile(cacheFile, "rw");
      // Writing starts at skipLength, so earlier bytes are kept. The file is cut at skipLength
      // first, so no old bytes remain past the last write.
      randomAccessFile.setLength(skipLength);
      if (skipLength != 0) randomAccessFile.seek(skipLength);
      bis = new BufferedInputStream(inputStream);
      int len;
      byte[] buf = new byte[1024];
      while ((len = bis.read(buf)) != -1) {
        randomAccessFile.write(buf, 0, len);
      }
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if (randomAccessFile != null) randomAccessFile.close();
        // Closing the buffered wrapper also closes the caller's inputStream.
        if (bis != null) bis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 获取指定文件大小
   * @param filePath 文件路径
   * @return 返回文件大小
   */
  public static long getCacheLength(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      // A missing file reports 0, the same as an empty file.
      return 0;
    } else {
      return file.length();
    }
  }

  /**
   * 删除缓存文件
   * @param cacheFile 要删除的文件
   * @return 返回文件删除前是否存在
   */
  public static boolean deleteCache(String cacheFile) {
    File dest = new File(cacheFile);
    if (!dest.exists()) {
      return false;
    } else {
      // The delete() result is ignored, so true only means the file existed beforehand.
      dest.delete();
      return true;
    }
  }

  /**
   * 读取缓存，获取文件输入流
   * @param cacheFile 缓存文件路径
   * @return 返回缓存文件输入流
   */
  public static InputStream readCache(String cacheFile) {
    File file = new File(cacheFile);
    if (!file.exists()) {
      // Returns null both when the file is missing and when it cannot be opened. The caller must
      // close the returned stream.
      return null;
    } else {
      try {
        return new FileInputStream(file);
      } catch (FileNotFoundException e) {
        return null;
      }
    }
  }
}
