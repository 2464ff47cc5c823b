/*
 * Copies a stream or a file into a target file, replacing its existing content, and closes both
 * streams whether the copy succeeds or fails.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 把流的内容写入文件(覆盖), 写完后关闭输入流
     *
     * @param input 输入流
     * @param file  目标文件
     */
    public static void saveStream(InputStream input, File file) throws IOException {
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            StreamUtils.copyStreamLong(input, output);
            output.flush();
        } finally {
            StreamUtils.closeQuietly(output);
            StreamUtils.closeQuietly(input);
        }
    }

    /**
     * 复制文件(覆盖目标文件)
     */
    public static void copyFile(File source, File target) throws IOException {
        // saveStream closes the input stream opened here, even when opening the target file
        // throws.
        saveStream(new FileInputStream(source), target);
    }
}
