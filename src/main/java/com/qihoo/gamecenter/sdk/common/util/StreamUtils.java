package com.qihoo.gamecenter.sdk.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流操作
 *
 */
public class StreamUtils {

    /**
     * 把InputStream的内容读到OutputStream中 这 不会 关闭流.这个方法可以内容处理大小大于2GB
     * (int)读出的字节数据 无效, 此时返回-1.
     *
     * @param input  InputStream
     * @param output OutputStream
     * @return 返回读出数据的总数
     */
    public static int copyStream(InputStream input, OutputStream output)
            throws IOException {
        long count = copyStreamLong(input, output);
        // A count above Integer.MAX_VALUE (over 2 GB) returns -1. The copy itself has already
        // finished by then.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * close Closeable 出错处理
     *
     * @param closeable Closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted. An IOException on close is swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * close InputStream 出错处理
     *
     * @param input InputStream
     */
    public static void closeQuietly(InputStream input) {
        closeQuietly((Closeable) input);
    }

    /**
     * close OutputStream 出错处理
     *
     * @param output OutputStream
     */
    public static void closeQuietly(OutputStream output) {
        closeQuietly((Closeable) output);
    }

    /**
     * 把InputStream的内容读到OutputStream中 这 不会 关闭流.这个方法可以处理大小大于2GB的内容.
     *
     * @param input  InputStream
     * @param output OutputStream
     * @return 返回读出数据的总数
     */
    public static long copyStreamLong(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 4096-byte chunks. A read of 0 bytes writes nothing and the loop continues.
        byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // Loops until read returns -1. Neither stream is closed or flushed here, so both stay with
        // the caller.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

}
