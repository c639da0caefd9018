/*
 * Callbacks for a download's progress, finished file, or error message.
 */
package com.jh.health2.myutils;

import java.io.File;

public interface DownloadListener {
    void onProgress(int progress);
    void onSuccess(File file);
    void onError(String error);
}
