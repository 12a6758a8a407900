/*
 * Downloads a URL to a file with a fixed name in external storage and reports each outcome to the
 * supplied Handler as a FileResult carried in a Message. The streamed path copies the connection
 * in 2 KB chunks, sends PROGRESS after each chunk when the length is known, and ends with
 * SUCCESFULL or an error code. If opening the URL or the connection throws, control falls through
 * to a second attempt that fetches the whole body with HttpHelper and saves it in one write.
 * cancel() sets a flag that both paths check at fixed points.
 */
package common.vsin.managers.files;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import common.vsin.log.Logger;
import common.vsin.utils.http.HttpHelper;
import common.vsin.utils.http.HttpResult;
import common.vsin.utils.memory.MemoryHelper;
import common.vsin.utils.storage.ExternalStorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {
    private Context context = null;
    private Handler handler = null;
    /**
     * Set only by cancel() and never cleared, so once cancelled, an instance stays cancelled for
     * every later download call.
     */
    private boolean cancelled = false;

    public FileDownloader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * A null result is logged and dropped, and with no handler nothing is logged or sent. Each
     * code other than PROGRESS is logged first, and then the result goes out as the obj of a
     * pooled Message.
     */
    private void sendResult(FileResult fileResult) {
        if (fileResult == null) {
            Logger.error("FileDownloader", "Send: obj == null");
        } else if (this.handler != null) {
            switch (fileResult.type) {
                case ER_CONNECTION_PROBLEMS:
                    Logger.error("FileDownloader", "Send: connection problems");
                    break;
                case ER_INTERNAL:
                    Logger.error("FileDownloader", "Send: internal problem");
                    break;
                case ER_SAVING_TO_EXTERNAL_STORAGE:
                    Logger.error("FileDownloader", "Send: saving to external storage problems");
                    break;
                case CANCELLED:
                    Logger.error("FileDownloader", "Send: cancelled");
                    break;
                case SUCCESFULL:
                    String str = "Send: succesfull, res: " + fileResult.fileName;
                    Logger.debug("FileDownloader");
                    break;
            }
            Message obtain = Message.obtain();
            obtain.obj = fileResult;
            this.handler.sendMessage(obtain);
        }
    }

    public final void cancel() {
        this.cancelled = true;
    }

    /**
     * The streamed copy writes through the context passed here, while the fallback saves through
     * the constructor's context. Both use the same file name, so each call replaces the previous
     * file.
     */
    public final void download(Context context, String urlString) {
        HttpResult response;
        int i = 0;
        if (urlString == null) {
            Logger.error("FileDownloader", "urlString == null || filename == null");
            sendResult(new FileResult(FileResultCode.ER_INTERNAL));
            return;
        }
        String extension;
        try {
            // Takes the last three characters as the extension, so a URL ending in .png gives png.
            // A URL shorter than three characters throws and is reported as ER_INTERNAL.
            extension = urlString.substring(urlString.length() - 3);
        } catch (Exception e) {
            Logger.error("FileDownloader", "extension error : " + urlString);
            sendResult(new FileResult(FileResultCode.ER_INTERNAL));
            return;
        }
        String fileName = "Image Studio effect." + extension;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URLConnection openConnection = new URL(urlString).openConnection();
            // Can be -1 when the server sends no length; then no progress is sent.
            int contentLength = openConnection.getContentLength();
            bufferedInputStream = new BufferedInputStream(openConnection.getInputStream());
            byte[] bArr = new byte[2048];
            MemoryHelper.collectGarbage();
            File createFile = ExternalStorageUtils.createFile(context, "", fileName, false);
            // Any existing file with the same name is deleted first, so bytes from an earlier
            // download never mix with the new ones.
            if (createFile.exists()) {
                String msg = "SaveBytesToFile: previous file deleted: " + createFile.delete();
                Logger.debug("FileDownloader");
            }
            try {
                createFile.createNewFile();
            } catch (IOException e6) {
                e6.printStackTrace();
                Logger.error("FileDownloader", "SaveBytesToFile: error while creating new file");
                sendResult(new FileResult(FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE));
                return;
            }
            try {
                fileOutputStream = new FileOutputStream(createFile);
            } catch (FileNotFoundException e5) {
                e5.printStackTrace();
                Logger.error("FileDownloader", "SaveBytesToFile: error while open fos");
                sendResult(new FileResult(FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE));
                return;
            }
            int read;
            do {
                // Cancellation is checked once per 2 KB chunk; a partly written file is deleted.
                if (this.cancelled) {
                    createFile.delete();
                    sendResult(new FileResult(FileResultCode.CANCELLED));
                    return;
                }
                try {
                    read = bufferedInputStream.read(bArr, 0, bArr.length);
                    if (read > 0) {
                        try {
                            fileOutputStream.write(bArr, 0, read);
                            fileOutputStream.flush();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            Logger.error("FileDownloader", "SaveBytesToFile: can't write data to FileOutputStream");
                            sendResult(new FileResult(FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE));
                            return;
                        }
                    }
                } catch (Exception e3) {
                    // A failed read ends the download with ER_CONNECTION_PROBLEMS and does not try
                    // the fallback request; the finally block still closes both streams.
                    sendResult(new FileResult(FileResultCode.ER_CONNECTION_PROBLEMS));
                    return;
                } catch (Throwable th) {
                    sendResult(new FileResult(FileResultCode.ER_CONNECTION_PROBLEMS));
                    return;
                }
                i += read;
                // Float math keeps i * 100 from overflowing int on files over about 21 million
                // bytes; for example, 1024 of 4096 bytes gives 25.
                if (contentLength > 0) sendResult(new FileResult(FileResultCode.PROGRESS, (int) ((i * 100.0f) / contentLength)));
            } while (read >= 0);
            try {
                // Closing here, before success is sent, lets a close failure be reported as a
                // saving error; the later close in finally then has nothing left to do.
                fileOutputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
                Logger.error("FileDownloader", "SaveBytesToFile: can't close FileOutputStream");
                sendResult(new FileResult(FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE));
                return;
            }
            // The success result carries the bare file name, not its full path.
            sendResult(new FileResult(FileResultCode.SUCCESFULL, fileName));
            return;
        } catch (IOException e7) {
            e7.printStackTrace();
        } catch (Exception e8) {
            Logger.error("FileDownloader", "unknown exception");
        } finally {
            // the file and the network stream are closed on every way out, a failure included
            try { if (fileOutputStream != null) fileOutputStream.close(); } catch (IOException e9) { e9.printStackTrace(); }
            try { if (bufferedInputStream != null) bufferedInputStream.close(); } catch (IOException e10) { e10.printStackTrace(); }
        }
        // the streamed download failed: fetch the whole file with a plain request instead
        FileResult fileResult = null;
        HttpHelper httpHelper = new HttpHelper();
        response = httpHelper.get(urlString);
        // A missing or unsuccessful response ends with ER_CONNECTION_PROBLEMS and no further
        // retry.
        if (response == null || !response.success) {
            sendResult(new FileResult(FileResultCode.ER_CONNECTION_PROBLEMS));
            return;
        }
        // Cancellation is checked before and after the save; a cancel seen only afterwards still
        // reports CANCELLED but leaves the saved file in place.
        if (this.cancelled) {
            sendResult(new FileResult(FileResultCode.CANCELLED));
        } else if (!ExternalStorageUtils.saveBytesToFile(this.context, fileName, response.body)) {
            // Releases the body reference before reporting the failure.
            response.body = null;
            sendResult(new FileResult(FileResultCode.ER_SAVING_TO_EXTERNAL_STORAGE));
        } else if (this.cancelled) {
            fileResult = new FileResult(FileResultCode.CANCELLED);
            sendResult(fileResult);
        } else {
            fileResult = new FileResult(FileResultCode.SUCCESFULL, fileName);
            sendResult(fileResult);
        }
    }
}
