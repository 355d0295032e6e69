/*
 * Copies bytes between a file path and a content URI, in either direction, through the context's
 * ContentResolver, using one shared instance. Both copy methods catch every exception, print it
 * and return false, so callers see only a success flag.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 支持文件路径与URI之间的数据拷贝
 */
public final class UriHelper {
    /**
     * The only instance; the private constructor prevents others.
     */
    public static final UriHelper INSTANCE = new UriHelper();

    private UriHelper() {
    }

    /**
     * Copies until read reports no more bytes, then flushes; it neither opens nor closes the
     * streams, which remain the caller's to close.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[32 * 1024]; // 32KB缓冲区
        int bytesRead;
        while ((bytesRead = input.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
    }

    /**
     * 从指定路径复制数据到URI
     *
     * @param context    上下文（如Activity或Service）
     * @param sourcePath 源文件路径（如"/storage/emulated/0/test.txt"）
     * @param uri        目标URI（如MediaStore的URI）
     * @return 是否成功
     */
    public final boolean copyFromPathToUri(Context context, String sourcePath, Uri uri) {
        // A missing source file and an unopenable URI are thrown as IllegalArgumentException only
        // so the catch below turns them into false.
        try {
            // 1. 验证源文件是否存在
            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                throw new IllegalArgumentException("Source file does not exist: " + sourcePath);
            }

            // 2. 打开目标URI的输出流
            ContentResolver resolver = context.getContentResolver();
            // The output is opened before the input; the try-with-resources below still closes it
            // if the FileInputStream constructor throws.
            OutputStream os = resolver.openOutputStream(uri);
            if (os == null) {
                throw new IllegalArgumentException("Cannot open OutputStream for URI: " + uri);
            }

            // 3. 打开源文件的输入流，4. 自动关闭资源
            try (OutputStream output = os; FileInputStream fis = new FileInputStream(sourceFile)) {
                // 5. 执行拷贝
                copyStream(fis, output);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 从URI复制数据到指定路径
     *
     * @param context    上下文（如Activity或Service）
     * @param uri        源URI（如MediaStore的URI）
     * @param targetPath 目标文件路径（如"/storage/emulated/0/test2.txt"）
     * @return 是否成功
     */
    public final boolean copyFromUriToPath(Context context, Uri uri, String targetPath) {
        try {
            // 1. 打开源URI的输入流
            ContentResolver resolver = context.getContentResolver();
            InputStream is = resolver.openInputStream(uri);
            if (is == null) {
                throw new IllegalArgumentException("Cannot open InputStream for URI: " + uri);
            }

            // Wrapping the already-open stream here ensures it is closed even if creating
            // directories or the target file fails.
            try (InputStream input = is) {
                // 2. 验证目标路径的父目录是否存在
                File targetFile = new File(targetPath);
                File parentDir = targetFile.getParentFile();
                // Missing parent directories are created, and the mkdirs result is not checked, so
                // a failure surfaces as the FileOutputStream exception and a false result; an
                // existing target file is overwritten, not appended to.
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // 3. 打开目标文件的输出流，4. 自动关闭资源
                try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                    // 5. 执行拷贝
                    copyStream(input, fos);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
