/*
 * Downloads one task's URL to its save path on its own thread, resuming from an existing partial
 * file with an HTTP Range request and making up to three attempts. The task's status field is
 * shared with other threads, and setting it to 3 from elsewhere stops both the copy loop and the
 * attempt loop. Once the loop ends, the thread reports the task to the manager through finishTask.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import com.galtenor.assetsonly.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    public static final String TAG = "DownloadThread";
    private DownloadManager manager;
    private Context context;
    private DownloadTask task;

    DownloadThread(DownloadManager manager, DownloadTask task, Context context) {
        super("DownloadThread" + task.id);
        this.manager = manager;
        this.task = task;
        this.context = context;
    }

    // 状态：2 下载中，3 暂停，4 完成，5 错误
    @Override
    public void run() {
        // retryCount is incremented before it is compared, so a task starting at 0 gets attempts
        // 1, 2 and 3; status 5 keeps looping, while status 4 ends it.
        while (++task.retryCount <= 3 && task.status != 4) {
            LogUtil.log(TAG, "url=" + task.url  + ", save=" + task.savePath + ", retry=" + task.retryCount);
            BufferedInputStream bin = null;
            RandomAccessFile raf = null;
            HttpURLConnection con = null;
            try {
                // A pause is checked at the start of each attempt, before any connection is
                // opened.
                if (task.status == 3) {
                    break; // 暂停下载
                }
                task.status = 2; // 更新状态
                URL url = new URL(task.url);
                con = NetworkUtil.openConnection(url, context);
                con.setRequestMethod("GET");
                con.setConnectTimeout(60 * 1000);
                con.setReadTimeout(60 * 1000);
                // Asking for an uncompressed body keeps the content length equal to the number of
                // bytes written to the file.
                con.setRequestProperty("Accept-Encoding", "identity");
                File file = new File(task.savePath);
                File parentFile = file.getParentFile();
                parentFile.mkdirs(); // 创建目录
                long totalRead = 0; // 下载进度
                if (file.exists()) { // 文件存在，断点续传
                    // After a delete, file.length() returns 0, so the Range header below asks for
                    // the whole body from byte 0.
                    if (task.retryCount > 1) {
                        file.delete(); // 已经重新尝试过一次
                    }
                    totalRead = file.length(); // 已经下载的大小
                    con.setRequestProperty("Range", "bytes=" + totalRead + "-"); // 请求剩余部分
                    // A 206 reply means the range was honoured, and this connection's content
                    // length is then only the remaining part.
                    int code = con.getResponseCode();
                    if (code != HttpURLConnection.HTTP_PARTIAL) { // 服务器不支持断点续传
                        // A fresh connection without Range reports the full size. Example: a
                        // 5000-byte file with 5000 reported that passes isValid is already done;
                        // 3000 against 5000 is deleted and downloaded from 0.
                        con.disconnect(); // 重连服务器获取长度
                        con = NetworkUtil.openConnection(url, context);
                        con.setRequestProperty("Accept-Encoding", "identity");
                        if (totalRead == con.getContentLength() && task.isValid()) {
                            task.status = 4; // 已经下载完成
                            con.disconnect(); // 断开服务器
                            break; // 跳出循环，直接结束
                        } else {
                            file.delete(); // 文件损坏，删除重下
                            totalRead = 0; // 进度重头开始
                        }
                    }
                }
                // 开始下载更新
                if (task.status == 4) {
                    // Goes back to the loop test, which stops on status 4; the finally block still
                    // closes the connection.
                    continue; // 不再下载，由循环条件结束
                }
                // Example: resuming at 3000 of 5000 bytes gives a length of 2000 and a total of
                // 5000.
                long length = con.getContentLength(); // 剩余长度
                long total = totalRead + length; // 总大小
                bin = new BufferedInputStream(con.getInputStream());
                raf = new RandomAccessFile(file, "rw");
                raf.seek(totalRead); // 设置下载偏移
                // Example: 2500 of 5000 bytes read gives a percent value of 50.
                int percent = 0; // 当前第几个百分比
                byte[] buffer = new byte[4096];
                int read;
                // A status of 3 set by another thread ends the copy and leaves the partial file in
                // place for a later resume.
                while ((read = bin.read(buffer)) != -1 && task.status != 3) {
                    totalRead += read;
                    raf.write(buffer, 0, read);
                    // 更新进度
                    percent = (int) (totalRead / (float) total * 100);
                }
                // 下载完成
                if (!task.isValid()) { // 校验文件
                    // A failed check sets the error status even when paused; otherwise a read that
                    // ended without a pause marks the task done.
                    task.status = 5; // 保存文件错误
                } else if (task.status != 3) {
                    task.status = 4; // 下载完成
                }
                con.disconnect(); // 断开连接
            } catch (Exception e) {
                LogUtil.log(TAG, "url=" + task.url);
                // A paused task keeps status 3 even if the stream throws.
                if (task.status != 3) {
                    task.status = 5; // 下载错误
                }
                e.printStackTrace();
            } finally {
                // Errors while closing are swallowed so they cannot change the outcome of the
                // attempt.
                try {
                    if (bin != null) {
                        bin.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (con != null) {
                        con.disconnect(); // a failed attempt disconnects too
                    }
                } catch (Exception e) {}
            }
        }
        // Reached once, whether the task ended done, paused, in error or out of attempts.
        manager.finishTask(task);
    }
}
