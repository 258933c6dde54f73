/*
 * Writes a string gzip-compressed to a named file in the app's external files directory, logs how
 * long it took, and returns the path. It also reads an asset file into a string, falling back to
 * "[]" when reading fails.
 */
package com.lantalio.atom.nbmphome.utils;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

    public static String GZIP(String rawStr, String gzFileName) throws IOException {
        long startTime = System.currentTimeMillis();
        // The name is appended as given, so "data.gz" becomes <external files dir>/data.gz. A
        // FileOutputStream on an existing path overwrites that file.
        String resultPath = QApplication.getContext().getExternalFilesDir(null) + "/" + gzFileName;
        // 使用GZIPOutputStream
        BufferedOutputStream out = new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(resultPath)));
        QLog.d("ContactsInfo_GZIP", "开始压缩");
        try {
            // getBytes encodes with the platform default charset.
            out.write(rawStr.getBytes());
            out.flush();
        } finally {
            // Closing the buffered stream also finishes the gzip trailer; without it the file is
            // not a complete gzip. It is closed even when the write fails.
            out.close();
        }
        long endTime = System.currentTimeMillis();
        QLog.d("ContactsInfo_GZIP", "压缩完成，耗时：" + (endTime - startTime));
        return resultPath;
    }


    /**
     * Returns the asset's text, or "[]" if the asset cannot be opened or read.
     */
    private static String readTryStr(Context context, String fileName) {
        String result = "[]";
        try {
            InputStream in = context.getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            // The buffer is sized by available() and filled by this single read.
            in.read(buffer);
            in.close();
            result = new String(buffer);
            QLog.d("TestContacts", result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
