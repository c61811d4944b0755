package com.evvolin.kiosoft2.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * logs a warning and appends it to files/log/log.txt, to be read after a field problem
 */
public class LogToFile {

    private LogToFile() {
        throw new RuntimeException("You can not initialize me ~");
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        File dir = new File(AppUtils.getAppContext().getFilesDir(), "log");
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, "log.txt"), true);
            writer.write(time + " W/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
