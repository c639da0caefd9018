/*
 * Writes and appends text files in the app's external files directory, either at its top level or
 * in an "eq_data" subfolder, and deletes files from that subfolder. Each method resolves the
 * directory from getExternalFilesDir(null) on every call. I/O failures are logged, not thrown, so
 * callers never receive an exception. FileWriter uses the platform default charset, which is UTF-8
 * on Android.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileTools {
    /**
     * Overwrites fileName in the top-level external files directory, because FileWriter without
     * append truncates. When getExternalFilesDir returns null or the directory is missing, nothing
     * is written and only an error is logged.
     */
    public static void writeToPrivateDir(Context context, String fileName, String content) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null && dir.exists()) {
            File file = new File(dir, fileName);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(content);
                Log.d("WriteSuccess", "文件路径: " + file.getAbsolutePath()); // 打印路径
            } catch (IOException e) {
                Log.e("WriteError", "写入失败: " + e.getMessage());
            }
        } else {
            Log.e("DirError", "目录不存在或不可用");
        }
    }

    /**
     * Replaces fileName inside eq_data. An existing file is deleted first, and if that delete
     * fails the method returns without writing, so the old content stays in place.
     */
    public static void writeToPrivateDirByData(Context context, String fileName, String content) {
        File dir = context.getExternalFilesDir(null);
        File targetDir = new File(dir, "eq_data");
        // The result of mkdirs is not checked. If the folder still does not exist, the FileWriter
        // below throws FileNotFoundException, which the IOException handler logs.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // 创建或覆盖目标文件
        File file = new File(targetDir, fileName);
        if (file.exists()) {
            // 删除旧文件
            if (!file.delete()) {
                Log.e("DeleteError", "旧文件删除失败: " + file.getAbsolutePath());
                return;
            }
        }

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
            Log.d("WriteSuccess", "文件路径: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("WriteError", "写入失败: " + e.getMessage());
        }
    }

    /**
     * Removes fileName from eq_data if it is present. A missing file is not treated as an error,
     * and a failed delete is only logged.
     */
    public static void deleteEqFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(null);
        File targetDir = new File(dir, "eq_data");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File file = new File(targetDir, fileName);
        if (file.exists()) {
            // 删除旧文件
            if (!file.delete()) {
                Log.e("DeleteError", "旧文件删除失败: " + file.getAbsolutePath());
                return;
            }
        }
    }

    /**
     * Sends textLog to logcat at error level under a fixed tag and writes no file. Catching both
     * Exception and Error keeps any logging failure from reaching the caller.
     */
    public static void writeLogToFile(String textLog) {
        try {
            Log.e("蓝牙模块", textLog);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }


    public static String appendWriteToPrivateDirByData(Context context, String fileName, String content) {
        File dir = context.getExternalFilesDir(null);
        File targetDir = new File(dir, "eq_data");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File file = new File(targetDir, fileName);

        // Append mode creates the file if it is absent and adds to its end otherwise. A line
        // separator follows each entry, so repeated calls give one record per line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content + System.lineSeparator()); // 追加内容后换行
            Log.d("WriteSuccess", "文件路径: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("WriteError", "写入失败: " + e.getMessage());
        }
        // The path is returned whether or not the write succeeded.
        return file.getPath();
    }


    // 追加写入文件（不换行）
    public static String appendWriteToPrivateDirByDataNoSeparator(Context context, String fileName, String content) {
        File dir = context.getExternalFilesDir(null);
        File targetDir = new File(dir, "eq_data");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File file = new File(targetDir, fileName);

        // Behaves like appendWriteToPrivateDirByData but writes content exactly as given, so
        // callers must supply their own separators between entries.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content); // 追加内容
            Log.d("WriteSuccess", "文件路径: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("WriteError", "写入失败: " + e.getMessage());
        }
        return file.getPath();
    }
}
