/*
 * Downloads a file from a URL into the app's external Downloads directory as update.apk, then
 * opens the system package installer on it. downloadApk builds the request and enqueues it on a
 * shared OkHttp client. Its callback streams the body to disk through save, which reports progress
 * through a percent filter that wraps the caller's DownloadListener. A failure produces one
 * onError and no install. Success calls onSuccess and then install.
 */
package com.jh.health2.myutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包到应用自己的目录，报告进度，下载完成后交给系统安装
 */
public class ApkDownloader {
    private static final OkHttpClient client = new OkHttpClient();

    public static void downloadApk(Context context, String url, DownloadListener listener) {
        // Every download writes to the same file name, replacing any earlier file.
        File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        Request request;
        // OkHttp rejects a malformed URL or one that is not HTTP(S) with IllegalArgumentException.
        // That error goes to the listener instead of being thrown at the caller.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onError(e.toString());
            return;
        }
        // enqueue runs the call on OkHttp's own threads, so every listener callback below arrives
        // off the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // a non-2xx status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.onError("下载失败:" + response.code());
                        return;
                    }
                    save(body, apkFile, percentListener(listener));
                } catch (IOException e) {
                    listener.onError(e.toString());
                    return;
                }
                // Reached only when save finished without throwing. onSuccess runs before the
                // installer is launched.
                listener.onSuccess(apkFile);
                install(context, apkFile);
            }
        });
    }

    /**
     * 只在整数百分比变化时回调一次
     */
    private static MyProgressListener percentListener(DownloadListener listener) {
        // The one-element array lets the lambda keep the last reported percent. It starts at -1,
        // so the first update is always reported, even when it is 0.
        int[] lastPercent = {-1};
        return (bytesRead, contentLength, done) -> {
            // Example: with 10,485,760 bytes in total and 5,242,880 read, 5,242,880*100/10,485,760
            // gives 50. An unknown length (-1) gives 0 until done forces 100. The multiplication
            // happens in long before the division, which avoids both int overflow and truncation
            // to 0.
            int percent = done ? 100 : contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
            if (percent != lastPercent[0]) {
                lastPercent[0] = percent;
                listener.onProgress(percent);
            }
        };
    }

    private static void save(ResponseBody body, File apkFile, MyProgressListener progressListener) throws IOException {
        long contentLength = body.contentLength();
        long bytesRead = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
            // Writes exactly n bytes each time, because a read can fill the 8 KB buffer only
            // partly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                bytesRead += n;
                progressListener.update(bytesRead, contentLength, false);
            }
        }
        // This last call runs after both streams have closed and passes done=true. The percent
        // filter turns that into 100 even when the length was unknown.
        progressListener.update(bytesRead, contentLength, true);
    }

    private static void install(Context context, File apkFile) {
        // The authority must be a FileProvider registered as the package name plus
        // ".fileprovider". getUriForFile throws IllegalArgumentException if the file lies outside
        // that provider's roots.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because
        // context may not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
