/*
 * Intermediate reports go straight from the background thread through the handler, while the final
 * report is returned from doInBackground and posted by onPostExecute. A null return marks a
 * cancelled run. Call setRequester, and setEffectOptions when needed, before execute, because the
 * upload, the image size and the call XML read them. When the activity is an A_ResultScreen, the
 * task sets its flags on start, reads its pending extra option, and on cancel resets it only while
 * this task is its processingTask.
 */
package common.vsin.managers.opeapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import common.vsin.entity.EffectType;
import common.vsin.entity.ImageForEffect;
import common.vsin.log.Logger;
import common.vsin.managers.SelectedImageCache;
import common.vsin.managers.files.BitmapLoader;
import common.vsin.server.ServerException;
import common.vsin.utils.http.HttpHelper;
import common.vsin.utils.http.HttpResult;
import common.vsin.utils.http.HttpUtils;
import common.vsin.utils.image.ImageResizer;
import common.vsin.utils.image.ImageRotator;
import common.vsin.utils.memory.MemoryHelper;
import common.vsin.utils.xml.GetResultResponseParser;
import common.vsin.utils.xml.ImageProcessCallBuilder;
import common.vsin.utils.xml.QueuedResponseParser;
import common.vsin.utils.xml.SessionParser;
import vsin.activity.A_ResultScreen;

/**
 * Processes the images on the server: uploads each one (rotated by its EXIF, turned and cropped as
 * A_Crop stored it, resized), obtains a session, queues the image_process_call for the activity's
 * effect, polls until the result is ready and downloads it. Every step is reported to the handler
 * as an OPEAPI_MessageObject: PROGRESS 0-20 upload, 21-79 processing, 80-100 download, then
 * SUCCESFULL or an ER_* status. A cancelled task reports nothing more.
 */
public class ImageUploadTask extends AsyncTask<ApiResponse, Void, OPEAPI_MessageObject> {
    private static final String tag = "ImageUploadTask";
    // Status words of the processing server.
    private static final String STATUS_OK = "OK";
    /**
     * Any status other than OK or this one ends the polling with a server error.
     */
    private static final String STATUS_IN_PROGRESS = "InProgress";
    private static final int POLL_DELAY = 1000;
    /**
     * With a 1000 ms sleep between requests, the run gives up on the 60th InProgress answer, after
     * 59 sleeps, or roughly a minute.
     */
    private static final int MAX_POLLS = 60;

    private final Activity activity;
    private final Handler handler;
    /**
     * Read from the launching intent's "effectName" extra; it becomes the method name in the call
     * and the name of the success report.
     */
    private final String effectName;
    /**
     * These defaults apply when setEffectOptions is never called; level and cartoon are sent only
     * for TEMPLATE_CARICATURE.
     */
    private EffectType effectType = EffectType.TEMPLATE_FUNNY;
    private int levelId = 0;
    private boolean cartoon = false;
    /**
     * Must be set before execute; prepareImage and every request dereference it.
     */
    private UploadConfig requester = null;
    private boolean extraOption = false;

    public ImageUploadTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.effectName = activity.getIntent().getStringExtra("effectName");
    }

    public final void setEffectOptions(EffectType effectType, int levelId, boolean cartoon) {
        this.effectType = effectType;
        this.levelId = levelId;
        this.cartoon = cartoon;
    }

    public final void setRequester(UploadConfig requester) {
        this.requester = requester;
    }

    @Override
    protected void onPreExecute() {
        // The result screen counts as processing, and waits for a result, while the task runs.
        if (activity instanceof A_ResultScreen) {
            A_ResultScreen screen = (A_ResultScreen) activity;
            screen.processing = true;
            screen.waitingForResult = true;
            // Taken on the UI thread before the background work starts, so buildCall uses the
            // option as it was at the start, even if the screen changes it later.
            extraOption = screen.pendingExtraOption;
        }
    }

    /**
     * Called from both the background and the UI thread; with a null handler the report is
     * dropped.
     */
    private void send(OPEAPI_MessageObject obj) {
        if (handler != null) {
            Message m = Message.obtain();
            m.obj = obj;
            handler.sendMessage(m);
        }
    }

    private void send(ProcessingStatus status) {
        send(new OPEAPI_MessageObject(status));
    }

    private void progress(int progress) {
        send(new OPEAPI_MessageObject(ProcessingStatus.PROGRESS, progress));
    }

    /** An error answer: its description as the text when there is one. */
    private static OPEAPI_MessageObject serverError(String description) {
        // An empty string counts the same as no description.
        if (description == null || description.equals("")) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_SERVER_API_ERROR);
        }
        OPEAPI_MessageObject res = new OPEAPI_MessageObject(ProcessingStatus.ER_CUSTOM);
        res.url = description;
        return res;
    }

    @Override
    protected OPEAPI_MessageObject doInBackground(ApiResponse... params) {
        // Only the first ApiResponse is used, and one HttpHelper serves every request of the run.
        ApiResponse request = params[0];
        HttpHelper http = new HttpHelper();
        send(ProcessingStatus.START_OPEAPI_PROCESSING);
        progress(0);

        // upload the images not uploaded yet, or cropped again since
        int count = request.sourceImages.size();
        // Progress after each upload is 20*(i+1)/count in integer math; with 3 images it reports
        // 6, 13 and 20. Skipped images report nothing, so progress can jump. An empty list skips
        // the loop, so there is no division.
        for (int i = 0; i < count; i++) {
            ImageForEffect ife = request.sourceImages.get(i);
            if (isCancelled()) {
                return null;
            }
            // An image keeps its earlier url unless it was cropped again after that upload.
            if (ife.uploaded && !ife.cropChanged) {
                continue;
            }
            send(ProcessingStatus.STATE_IMAGE_BEGIN_TO_UPLOAD_TO_TEMP_SERVER);
            // An unreadable or out-of-memory image ends the whole run, not just this image.
            byte[] data = prepareImage(ife);
            if (data == null) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_IMAGE_FILE_ACCESS_ERROR);
            }
            String url;
            try {
                // A ServerException maps to an upload error and an IOException to a connection
                // error.
                url = HttpUtils.readBody(http.postBinary(requester.uploadUrl, data, "image/jpeg", "image.jpg")).trim();
            } catch (ServerException e) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_UPLOAD_IMAGE_ERROR);
            } catch (IOException e) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
            }
            // The reply body must begin with "http"; anything else is logged and ends the run.
            if (!url.startsWith("http")) {
                Logger.error(tag, "uploaded image url: " + url);
                return new OPEAPI_MessageObject(ProcessingStatus.ER_WRONG_UPLOADED_IMAGE_URL);
            }
            // The url is recorded under the image's key, which countNotUploaded checks below.
            // Clearing cropChanged lets the next run skip this image.
            SelectedImageCache.getInstance().setUploadedUrl(ife.key, url);
            ife.cropChanged = false;
            send(ProcessingStatus.STATE_IMAGE_UPLOADED_TO_TEMP_SERVER);
            send(ProcessingStatus.GARBAGE_COLLECTION);
            progress(20 * (i + 1) / count);
        }
        // every selected image must have its uploaded url now
        if (SelectedImageCache.getInstance().countNotUploaded() > 0) {
            Logger.error(tag, "not all selected images are uploaded");
            return new OPEAPI_MessageObject(ProcessingStatus.ER_UPLOAD_IMAGE_ERROR);
        }
        send(ProcessingStatus.STATE_ALL_IMAGES_UPLOADED_TO_TEMP_SERVER);

        // session
        if (isCancelled()) {
            // Cancellation is checked before each network stage; returning null makes the run end
            // without a final report.
            return null;
        }
        SessionParser session = new SessionParser();
        try {
            // A false parse result and a ServerException both map to a session error. The parsed
            // sessionId and queueUrl feed the queue request.
            if (!session.parse(HttpUtils.readBody(http.get(requester.sessionUrl)))) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_OBTAIN_SESSION_ERROR);
            }
        } catch (ServerException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_OBTAIN_SESSION_ERROR);
        } catch (IOException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
        }
        progress(21);

        // queue the call
        if (isCancelled()) {
            return null;
        }
        String call;
        try {
            // A failure to set up the XML builder is reported as an internal error, before
            // anything is queued.
            call = buildCall(request);
        } catch (ParserConfigurationException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_INTERNAL_ERROR);
        }
        Map form = new HashMap();
        form.put("session_id", session.sessionId);
        form.put("data", call);
        QueuedResponseParser queued = new QueuedResponseParser();
        try {
            queued.parse(HttpUtils.readBody(http.postForm(session.queueUrl, form)));
        } catch (ServerException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_CONNECTION_REFUSED_BY_SERVER_ERROR);
        } catch (IOException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
        } catch (ParserConfigurationException e) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR);
        }
        // A non-OK status becomes serverError; an OK answer with an empty request id is still a
        // parsing error.
        if (!queued.getStatus().equals(STATUS_OK)) {
            return serverError(queued.getDescription());
        }
        if (queued.getRequestId().equals("")) {
            return new OPEAPI_MessageObject(ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR);
        }
        send(ProcessingStatus.STATE_QUEUED_REQUEST);
        progress(25);

        // poll until the result is ready
        GetResultResponseParser result = new GetResultResponseParser();
        int polls = 0;
        // Each InProgress answer raises polls and reports min(79, 25+5*polls): poll 1 gives 30,
        // poll 10 gives 75, and poll 11 onward is capped at 79.
        while (true) {
            if (isCancelled()) {
                return null;
            }
            send(ProcessingStatus.STATE_GET_RESULT_REQUEST);
            try {
                result.parse(HttpUtils.readBody(http.get(requester.resultUrl + queued.getRequestId())));
            } catch (ServerException e) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_CONNECTION_REFUSED_BY_SERVER_ERROR);
            } catch (IOException e) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
            } catch (Exception e) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR);
            }
            if (result.getStatus().equals(STATUS_OK)) {
                break;
            }
            if (!result.getStatus().equals(STATUS_IN_PROGRESS) || ++polls >= MAX_POLLS) {
                return serverError(result.getDescription());
            }
            progress(Math.min(79, 25 + 5 * polls));
            try {
                Thread.sleep(POLL_DELAY);
            } catch (InterruptedException e) {
                // An interrupted sleep reports nothing when the task is cancelled; otherwise it
                // ends with a connection error.
                return isCancelled() ? null : new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
            }
        }

        // download the result
        OPEAPI_MessageObject res = new OPEAPI_MessageObject(ProcessingStatus.SUCCESFULL);
        // The success report carries the result url, the server's description and the effect name.
        res.url = result.getResultUrl();
        res.description = result.getDescription();
        res.name = effectName;
        progress(80);
        // In alternative mode nothing is downloaded, and the success report keeps a null image.
        if (!request.alternativeMode) {
            if (isCancelled()) {
                return null;
            }
            send(ProcessingStatus.STATE_DOWNLOAD_REQUEST);
            // The first thumbnail url is preferred; when it is empty, the full result url is used.
            String imageUrl = result.getThumb1Url().equals("") ? res.url : result.getThumb1Url();
            HttpResult image = http.get(imageUrl);
            // A missing response, a failed request or a missing body counts as a connection error;
            // any status other than 200 counts as refused.
            if (image == null || !image.success || image.body == null) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_GENERAL_CONNECTION_ERROR);
            }
            if (image.statusCode != 200) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_CONNECTION_REFUSED_BY_SERVER_ERROR);
            }
            // Bytes that do not decode to a bitmap are reported as a parsing error.
            res.image = BitmapFactory.decodeByteArray(image.body, 0, image.body.length);
            if (res.image == null) {
                return new OPEAPI_MessageObject(ProcessingStatus.ER_PARSING_SERVER_API_RESPONSE_ERROR);
            }
        }
        progress(100);
        return res;
    }

    /**
     * The image as JPEG: decoded from its file (ImageForEffect.key), rotated by its EXIF, turned
     * by rotationQuarters and cropped by the fractions A_Crop stored, resized to the
     * requester's size. Null when the file cannot be read.
     */
    private byte[] prepareImage(ImageForEffect ife) {
        // decodeScaled is given twice the target size, e.g. 2048 when the requester's size is
        // 1024; the final resize brings the image down to size.
        int size = requester.imageSize;
        Bitmap bmp = BitmapLoader.decodeScaled(ife.key, size * 2);
        if (bmp == null) {
            return null;
        }
        Bitmap rotated = ImageRotator.rotateByExif(ife.key, bmp);
        // The old bitmap is recycled only when rotateByExif returned a different one; a null
        // result keeps the original.
        if (rotated != null && rotated != bmp) {
            bmp.recycle();
            bmp = rotated;
        }
        try {
            // Quarter turns counter-clockwise, as CropView shows them.
            if (ife.rotationQuarters % 4 != 0) {
                Matrix m = new Matrix();
                // One quarter gives -90 degrees, and any multiple of 4 is skipped; filtering is on
                // for the turned copy.
                m.postRotate(ife.rotationQuarters * -90);
                Bitmap turned = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                if (turned != bmp) {
                    bmp.recycle();
                    bmp = turned;
                }
            }
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            // The fractions apply to the turned image and are clamped to 0..1. For example, w=1000
            // with cropLeft 0.1 and cropRight 0.9 gives left 100 and right 900. The crop runs only
            // for a non-empty area smaller than the whole image.
            int left = (int) (Math.max(0, ife.cropLeft) * w);
            int right = (int) (Math.min(1, ife.cropRight) * w);
            int top = (int) (Math.max(0, ife.cropTop) * h);
            int bottom = (int) (Math.min(1, ife.cropBottom) * h);
            if (right > left && bottom > top && (right - left < w || bottom - top < h)) {
                Bitmap cropped = Bitmap.createBitmap(bmp, left, top, right - left, bottom - top);
                if (cropped != bmp) {
                    bmp.recycle();
                    bmp = cropped;
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.error(tag, "prepareImage: out of memory");
            bmp.recycle();
            return null;
        }
        // Bounded to size by size; a null result frees the source and fails like an unreadable
        // file.
        Bitmap resized = ImageResizer.resize(bmp, size, size);
        if (resized == null) {
            bmp.recycle();
            return null;
        }
        // The source is freed only when resize returned a new bitmap, so the bitmap compressed
        // below is never one already recycled.
        if (resized != bmp) {
            bmp.recycle();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; the returned bytes are what postBinary sends.
        resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        resized.recycle();
        MemoryHelper.collectGarbage();
        return out.toByteArray();
    }

    /** The image_process_call: the uploaded images, the effect with its options, the settings. */
    private String buildCall(ApiResponse request) throws ParserConfigurationException {
        // Each image_url gets a 1-based "order" attribute in list order, with each image's
        // uploadedUrl. The LinkedHashMap keeps the option order: main_option, extra_option, then
        // level and cartoon.
        ImageProcessCallBuilder call = new ImageProcessCallBuilder();
        for (int i = 0; i < request.sourceImages.size(); i++) {
            Map order = new HashMap();
            order.put("order", String.valueOf(i + 1));
            call.addFieldWithAttributes("image_url", request.sourceImages.get(i).uploadedUrl, order);
        }
        Map options = new LinkedHashMap();
        options.put("main_option", request.mainOption ? "1" : "0");
        options.put("extra_option", extraOption ? "1" : "0");
        if (effectType == EffectType.TEMPLATE_CARICATURE) {
            options.put("level", String.valueOf(levelId));
            options.put("cartoon", cartoon ? "1" : "0");
        }
        call.addMethodCall(effectName, options);
        call.addField("text", request.text);
        call.addField("for_web", String.valueOf(request.forWeb));
        call.addField("alternative_mode", request.alternativeMode ? "1" : "0");
        return call.toString();
    }

    @Override
    protected void onPostExecute(OPEAPI_MessageObject res) {
        // Runs on the UI thread, so the final report follows every progress report through the
        // same handler.
        if (res != null) {
            send(res);
        }
    }

    /** The result screen stays, with its buttons back and nothing running. */
    @Override
    protected void onCancelled() {
        // Only the screen's current processingTask resets it, so cancelling an older task leaves a
        // newer run's state alone.
        if (activity instanceof A_ResultScreen) {
            A_ResultScreen screen = (A_ResultScreen) activity;
            if (screen.processingTask == this) {
                screen.waitingForResult = false;
                A_ResultScreen.endProcessing(screen);
                A_ResultScreen.showResultButtons(screen);
            }
        }
    }
}
