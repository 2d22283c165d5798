/*
 * Stand-in for the Gotye voice-chat SDK (its chat server, microphone and speaker are not rebuilt):
 * the download callbacks.
 */
package com.gotye.api;

public interface GotyeProgressListener {
    void onProgressUpdate(String appKey, String user, String resId, String path, long total, long progress,
                          byte[] data, int offset, int len);
    void onDownloadRes(String appKey, String user, String downloadUrl, String path, int code);
}
