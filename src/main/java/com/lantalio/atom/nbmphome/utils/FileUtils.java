/*
 * Helpers for files addressed by plain path strings: list the files in one directory whose names
 * contain a substring, read a whole text file into a string, write or append a string to a file in
 * a directory created on demand, and rename a file within a directory. Errors during reading,
 * writing and renaming are logged through QLog and not thrown to the caller.
 */
package com.lantalio.atom.nbmphome.utils;

import android.text.TextUtils;

import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件读写类
 */
public class FileUtils {

    /**
     * 做基本的文件筛选,当前是根据文件名中是否包含指定字符串做筛选的
     */
    public static List<File> getFileListFromDir(String rootPath, String condition) {
        List<File> resultListFiles = new LinkedList<File>();
        File rootDir = null;
        // An empty or null rootPath skips the scan and yields an empty list, while a path that is
        // missing or not a directory yields null, so callers must handle both results.
        if (!TextUtils.isEmpty(rootPath)) {
            rootDir = new File(rootPath);
            if (!rootDir.exists() || !rootDir.isDirectory()) {
                return null;
            }
        }
        if (rootDir != null) {
            File[] tmpFiles = rootDir.listFiles();
            if (tmpFiles != null) {
                for (File tmpFile : tmpFiles) {
                    // Only non-directory entries directly inside rootDir are checked;
                    // subdirectories are neither returned nor searched.
                    if (!tmpFile.isDirectory() && tmpFile.getName().contains(condition)) {
                        resultListFiles.add(tmpFile);
                    }
                }
            }
        }
        return resultListFiles;
    }

    /**
     * 读取文件全部数据
     */
    public static String readFromFile(String filePath) {
        File file = new File(filePath);

        // A missing file returns null, whereas a read error still returns whatever text was
        // gathered.
        if (!file.exists()) {
            return null;
        }

        BufferedReader br = null;

        StringBuilder sb = new StringBuilder();

        try {
            br = new BufferedReader(new FileReader(file));
            String tmpStr;
            while ((tmpStr = br.readLine()) != null) {
                sb.append(tmpStr);
                // Every line, including the last, is followed by \r\n, so a file holding "a\nb"
                // comes back as "a\r\nb\r\n" whatever its original line endings.
                sb.append("\r\n");
            }
        } catch (Throwable e) {
            QLog.e(e);
        } finally {
            try {
                br.close();
            } catch (Throwable e) {
                QLog.e(e);
            }
        }

        return sb.toString();
    }

    /**
     * 写入指定目录指定文件中
     */
    public static void writeToFile(String dirPath, String fileName, String content, boolean isAppend) {

        File mDir = new File(dirPath);

        File mFile = new File(dirPath + "/" + fileName);

        FileWriter mFileWriter = null;
        try {

            if (!mDir.exists()) {
                mDir.mkdirs();
            }

            // With isAppend false the file is truncated before content is written; with true the
            // content goes after the existing data.
            mFileWriter = new FileWriter(mFile, isAppend);

            mFileWriter.write(content);

            mFileWriter.flush();

        } catch (Throwable e) {
            QLog.e(e);
        } finally {
            try {
                mFileWriter.close();
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
    }

    /**
     * 文件重命名
     */
    public static void renameFile(String dirPath, String srcName, String targetName) {
        try {
            File srcFile = new File(dirPath + "/" + srcName);
            File targetFile = new File(dirPath + "/" + targetName);
            srcFile.renameTo(targetFile);

        } catch (Throwable e) {
            QLog.e(e);
        }
    }

}
