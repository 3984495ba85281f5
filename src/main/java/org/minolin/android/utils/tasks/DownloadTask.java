package org.minolin.android.utils.tasks;

import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTask {

    public static final long BYTES_IN_GIGABYTE = 1073741824L;
    public static final long BYTES_IN_KILOBYTE = 1024L;
    public static final long BYTES_IN_MEGABYTE = 1048576L;

    private static final String CHECKSUM_ALGORITHM = "MD5";
    private static final String CHECKSUM_RESPONSE_PARAM = "x-amz-meta-md5-hash";

    private static final Logger logger = LoggerFactory.getLogger(DownloadTask.class);

    private static final int CONNECTION_TIME_OUT = 15000;
    private static final int READ_TIME_OUT = 10000;

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(final String hostname, final SSLSession session) {
            return true;
        }
    };

    private static final String TAG = DownloadTask.class.getSimpleName();
    private long mFileLength = 0;

    /**
     * Interface definition for callbacks invoked during a download.
     */
    public interface DownloadCallback {
        /**
         * Start download;
         */
        void onStartDownload(String sUrl, String fileName, String httpLogin, String httpPassword);

        /**
         * Called download progress is changed.
         *
         * @param downloadedBytes current number of downloaded bytes.
         * @param totalBytes      number of total bytes.
         * @param sUrl            The location of the media file.
         * @param fileName        The file name for saving.
         */
        void onProgress(long downloadedBytes, long totalBytes, String sUrl, String fileName);

        /**
         * Called when download process and saving is finished.
         *
         * @param url     url of downloaded file
         * @param file    downloaded file
         * @param md5Hash hash from server
         * @param digest  hash of downloaded file
         * @throws DownloadFileException
         */
        void onFinishDownload(File file, String url, String md5Hash, byte[] digest) throws
                DownloadFileException;

        /**
         * Called when downloading fails.
         *
         * @param e the failure cause
         */
        void onException(Exception e);
    }


    class DownloadFileException extends Exception {

        DownloadFileException() {
        }

        DownloadFileException(final String detailMessage) {
            super(detailMessage);
        }

        DownloadFileException(final String detailMessage, final Throwable throwable) {
            super(detailMessage, throwable);
        }

        DownloadFileException(final Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Download callback.
     */
    protected DownloadCallback downloadCallback;

    private String url;

    private String localSavePath;

    private String httpLogin;

    private String httpPassword;

    public DownloadTask() {
    }

    /**
     * @return The number of available bytes on the external storage.
     */
    public static long getExternalAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block count is cast to long before multiplying so that large volumes do not overflow
        // int arithmetic.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * Encodes string "login:password" to Base64.
     *
     * @param login
     * @param password
     * @return encoded credentials, or an empty string if encoding failed
     */
    public static String encodeCredentials(String login, String password) {
        // The empty default is returned if UTF-8 encoding is unsupported, giving a header of just
        // "Basic ".
        String auth = "";
        try {
            // NO_WRAP keeps the result on one line, as a line break inside the Authorization
            // header would corrupt the request.
            auth = Base64.encodeToString((login + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            //NOP
        }
        return auth;
    }

    /**
     * Constructor.
     *
     * @param sUrl           the location of the media file.
     * @param localSavePath  the file name for saving.
     */
    public DownloadTask(final String sUrl, final String localSavePath) {
        this(sUrl, localSavePath, null, null);
    }

    /**
     * Constructor.
     *
     * @param sUrl           the location of the media file.
     * @param localSavePath  the file name for saving.
     * @param httpLogin      http authorization login
     * @param httpPassword   http authorization password
     */
    public DownloadTask(final String sUrl, final String localSavePath,
            final String httpLogin, final String httpPassword) {
        this();
        url = sUrl;
        this.localSavePath = localSavePath;
        this.httpLogin = httpLogin;
        this.httpPassword = httpPassword;
    }

    /**
     * Timeouts, SSL errors and other I/O errors are reported to the callback and then rethrown
     * wrapped in DownloadFileException once the partial file is removed. Any other exception is
     * rethrown at once, and the partial file is not deleted.
     */
    public void run() throws Exception {
        IOException ioException = null;
        SSLException sslException = null;
        SocketTimeoutException socketTimeoutException = null;
        long sdAvailSize = 0;
        try {
            this.downloadFromHttp(this.url, this.localSavePath, this.httpLogin, this.httpPassword);
        } catch (SocketTimeoutException e) {
            socketTimeoutException = e;
            logger.error("timeout:" + this.url, e);
            if (null != this.downloadCallback) {
                this.downloadCallback.onException(e);
            }
        } catch (SSLException e) {
            sslException = e;
            logger.error("SSL error:" + this.url, e);
            if (null != this.downloadCallback) {
                this.downloadCallback.onException(e);
            }
        } catch (IOException e) {
            ioException = e;
            logger.error("Error while downloading '" + this.url, e);
            if (null != this.downloadCallback) {
                this.downloadCallback.onException(e);
            }
        } catch (Exception e) {
            logger.error("Error while downloading '" + this.url, e);
            if (null != this.downloadCallback) {
                this.downloadCallback.onException(e);
            }
            throw new DownloadFileException(e);
        }
        // Free space is only measured when an I/O error occurred; both branches below throw the
        // same exception either way.
        if (ioException == null) {
            sdAvailSize = 0;
        } else {
            sdAvailSize = getExternalAvailableSpaceInBytes();
        }
        // An interrupt makes downloadFromHttp return early without error, so the half-written file
        // is deleted here as well.
        if (Thread.currentThread().isInterrupted() || (ioException != null) ||
                (sslException != null) || (socketTimeoutException != null)) {
            deleteRecursively(this.localSavePath);
        }
        if (ioException != null) {
            if (sdAvailSize > 10 * BYTES_IN_MEGABYTE) {
                throw new DownloadFileException(ioException);
            } else {
                throw new DownloadFileException(ioException);
            }
        }
        if (sslException != null) {
            throw new DownloadFileException(sslException);
        }
        if (socketTimeoutException != null) {
            throw new DownloadFileException(socketTimeoutException);
        }
    }

    /**
     * Deletes the given file or directory with all its contents.
     *
     * @param path path of the file or directory
     * @return whether the given file or directory itself was deleted
     */
    public static boolean deleteRecursively(final String path) {
        File f = new File(path);
        return deleteRecursively(f);
    }

    /**
     * Deletes the given file or directory with all its contents.
     *
     * @return whether the given file or directory itself was deleted
     */
    public static boolean deleteRecursively(final File f) {

        if (!f.exists()) {
            return false;
        }

        // Children are deleted first because File.delete fails on a non-empty directory. Failures
        // on children are not reported; only the result for f itself is returned.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            // listFiles returns null on an I/O error, and the directory is then deleted without
            // its children.
            if (null != files) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        return f.delete();
    }

    /**
     * Downloading file and saving to local storage.
     *
     * @param sUrl  url from for downloading
     * @param fileName path for saving the downloaded file
     * @throws DownloadFileException
     */
    public void downloadFromHttp(final String sUrl, final String fileName, String httpLogin,
            String httpPassword) throws IOException,
            SSLException, NoSuchAlgorithmException, DownloadFileException {
        HttpURLConnection http;
        URL url;

        if (this.downloadCallback != null) {
            this.downloadCallback.onStartDownload(sUrl, fileName, httpLogin, httpPassword);
        }

        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            logger.error(e.getMessage(), e);
            // A malformed URL is turned into an unchecked exception, so run reports it through its
            // generic Exception branch.
            throw new IllegalStateException(e);
        }

        http = (HttpURLConnection) url.openConnection();
        // The credentials are only sent when both login and password are non-empty.
        if ((httpLogin != null) && (httpLogin.length() > 0) && (httpPassword != null) && (httpPassword
                .length() > 0)) {
            http.setRequestProperty("Authorization", "Basic "
                    + encodeCredentials(httpLogin, httpPassword));
        }
        http.setConnectTimeout(CONNECTION_TIME_OUT);
        http.setReadTimeout(READ_TIME_OUT);

        InputStream input = null;
        OutputStream output = null;
        try {
            // this will be useful so that you can show a typical 0-100%
            // progress bar
            mFileLength = http.getContentLength();
            MessageDigest md = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
            // The digest is computed over the raw network stream as it is read, so it covers
            // exactly the bytes written to the file.
            InputStream is = new DigestInputStream(http.getInputStream(), md);
            // download the file
            input = new BufferedInputStream(is);
            // Parent directories are created first because FileOutputStream does not create them.
            // A fileName without a parent makes getParent return null.
            new File(new File(fileName).getParent()).mkdirs();
            File destination = new File(fileName);
            output = new FileOutputStream(destination);

            byte data[] = new byte[4096];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (Thread.currentThread().isInterrupted()) {
                    // The return still runs the finally block, so the streams are closed;
                    // onFinishDownload is not called and the partial file is left for run to
                    // delete.
                    return;
                }
                total += count;
                if (this.downloadCallback != null) {
                    // Progress is reported before the chunk is written, so total can run ahead of
                    // what is on disk by up to one 4096-byte buffer.
                    this.downloadCallback.onProgress(total, mFileLength, sUrl, fileName);
                }

                // writing to file
                output.write(data, 0, count);
            }
            output.flush();

            if (this.downloadCallback != null) {
                this.downloadCallback
                        .onFinishDownload(destination, sUrl,
                                http.getHeaderField(CHECKSUM_RESPONSE_PARAM), md.digest());
            }
        } finally {
            // The output is closed before the input; either close can throw and replace an
            // exception already in flight.
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }
}
