// Stand-in for the Bmob SDK's file type: upload copies the local file into the store's files
// folder (BmobCloud) under a new name; getFileUrl gives http://<bmob.host>:<port>/files/<name>,
// served by the stand-in; download fetches that URL into a local file off the main thread.
// Files of the store keep the relative url "files/<name>", so a changed port does not break them.
package cn.bmob.v3.datatype;

import cn.bmob.v3.BmobCloud;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class BmobFile implements Serializable {
    private String filename;
    private String group;
    private String url;
    private transient File localFile;

    public BmobFile(File file) {
        this.localFile = file;
        this.filename = file.getName();
    }

    public BmobFile(String filename, String group, String url) {
        this.filename = filename;
        this.group = group;
        this.url = url;
    }

    public String getFileUrl() {
        if (url == null || url.isEmpty() || url.startsWith("http")) return url;
        return BmobCloud.baseUrl() + "/" + url;
    }

    public File getLocalFile() {
        return localFile;
    }

    public void upload(final UploadFileListener listener) {
        BmobCloud.answer(new BmobCloud.Job<Object>() {
            @Override
            public Object run() throws Exception {
                if (localFile == null || !localFile.isFile()) throw new BmobException(9016, "file not found: " + localFile);
                int dot = filename.lastIndexOf('.');
                String name = BmobCloud.newId() + (dot < 0 ? "" : filename.substring(dot));
                File stored = new File(BmobCloud.filesDir(), name);
                try (OutputStream out = new FileOutputStream(stored)) {
                    BmobCloud.copy(new FileInputStream(localFile), out);
                }
                url = "files/" + name;
                return null;
            }
        }, (result, e) -> listener.done(e));
    }

    public void download(final File dest, final DownloadFileListener listener) {
        final BmobCloud.Job<String> job = new BmobCloud.Job<String>() {
            @Override
            public String run() throws Exception {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(getFileUrl()).openConnection();
                    if (conn.getResponseCode() != 200) throw new BmobException(9015, "HTTP " + conn.getResponseCode() + " for " + getFileUrl());
                    final long total = conn.getContentLength();
                    File parent = dest.getAbsoluteFile().getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buf = new byte[8192];
                        long got = 0;
                        int n, shown = -1;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            got += n;
                            final int percent = total > 0 ? (int) (got * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                BmobCloud.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(percent, total);
                                    }
                                });
                            }
                        }
                    }
                    return dest.getPath();
                } catch (IOException | RuntimeException e) {
                    dest.delete();
                    throw e;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobCloud.answer(job, listener::done);
            }
        }, "bmob-download").start();
    }
}
