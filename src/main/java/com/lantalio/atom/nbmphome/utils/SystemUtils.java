package com.lantalio.atom.nbmphome.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.tools.log.QLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SystemUtils {

    public static boolean isAppForeground() {
        ActivityManager mActivityManager = (ActivityManager) QApplication.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task; on newer Android versions getRunningTasks may
        // return only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti.size() > 0) {
            String currentPackageName = QApplication.getContext().getPackageName();
            ActivityManager.RunningTaskInfo instance = rti.get(0);
            if (currentPackageName.equalsIgnoreCase(instance.topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 命令结果: output
     */
    public static String execCommand(String cmd) {
        StringBuilder output = new StringBuilder("");
        try {
            QLog.d("exec cmd:" + cmd);
            // Runs the command without a shell, so pipes and redirects in cmd are not interpreted.
            // The error output is merged into the output, so a full error pipe can't stall the
            // command while its output is read.
            Process proc = new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start();
            InputStream inputstream = proc.getInputStream();
            InputStream errorstream = proc.getErrorStream();
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            String line;
            // Each line of the output is collected, followed by '\n'.
            while ((line = bufferedreader.readLine()) != null) {
                output.append(line);
                output.append('\n');
            }
            inputstream.close();
            bufferedreader.close();
            errorstream.close();
            proc.waitFor();
            proc.destroy();
        } catch (Throwable e) {
            QLog.e(e);
        }
        // Returns an empty string when the command fails to start or reading throws.
        return output.toString();
    }

    /**
     * 计算文本中包含指定搜索词的行数
     */
    public static int calculateCount(String rawResult, String searchKey) {
        int count = 0;
        // A line counts once however often the key appears in it; e.g. "ab\nab ab\nc" with key
        // "ab" gives 2.
        String array[] = rawResult.split("\n");
        for (String temp : array) {
            if (temp.contains(searchKey)) {
                count++;
            }
        }
        return count;
    }

}
