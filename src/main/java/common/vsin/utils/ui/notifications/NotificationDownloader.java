package common.vsin.utils.ui.notifications;

import android.os.Handler;
import android.os.Message;

import common.vsin.log.Logger;
import common.vsin.utils.http.HttpHelper;
import common.vsin.utils.http.HttpResult;
import common.vsin.utils.http.HttpUtils;
import common.vsin.utils.xml.NotificationParser;

import java.util.Locale;

/**
 * Class make downloading international notifications.
 * Make an operation in following stages:
 * 1. Download http response from given url
 * 2. Read body of response
 * 3. Parse notification and fills notificationResult
 * 4. Calls OK handler with notification result as result.
 *
 */
public final class NotificationDownloader {

    /**************************************************************** VARS */

    private final String tag = "NotificationDownloader";  // Tag of class to logs
    private Handler handler = null;                       // Handler

    /********************************************************* CONSTRUCTORS */

    public NotificationDownloader() {
    }

    /************************************************************* METHODS */

    /**
     * Calls OK handler with notificationresult you created.
     */
    private void sendResult(NotificationResult res) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = res;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sets handler for downloader. Handler will be called on
     * download.
     */
    public final void setHandler(Handler okHandler) {
        // The handler receives NotificationResult messages; with no handler set, results are
        // silently dropped.
        handler = okHandler;
    }


    /**
     * Downloads notifications using app action.
     */
    public final void download(String action) {
        // Prevent null actions
        if (action == null) {
            // An empty action still reaches the parser instead of a null.
            action = "";
        }
        // Random parameter to avoid cached responses
        String url = "http://notifications-api.example/settings/app_notifications.xml"
                + "?r=" + (int) (Math.random() * 100000);
        HttpResult response;
        // Send http or https request to url;
        response = (new HttpHelper()).get(url);

        // Check, whether response was successfull
        if ((response == null) || (!response.success)) {
            Logger.error(tag, "response == null "
                    + "|| response.m_hasEntity -> ER_CONNECTION_PROBLEMS");
            // Every path below sends exactly one result message, so the handler always learns the
            // outcome.
            sendResult(new NotificationResult(
                    NotificationStatus.ER_CONNECTION_PROBLEMS));
        } else {
            String responseBody = HttpUtils.readBodyOrNull(response);
            if (responseBody == null) {
                Logger.error(tag, "responseBody = null -> ER_SERVER_ERROR");
                sendResult(new NotificationResult(
                        NotificationStatus.ER_SERVER_ERROR));
            } else {
                // Notifications are selected by the device language code, with English used only
                // when none is available.
                String language = Locale.getDefault().getLanguage();
                if (language == null) {
                    language = "en";
                }
                NotificationParser parser = new NotificationParser();
                boolean isSuccess =
                        parser.parse(responseBody, language, action);
                if (!isSuccess) {
                    Logger.error(tag, "error in parser -> ER_INTERNAL_ERROR");
                    sendResult(new NotificationResult(
                            NotificationStatus.ER_INTERNAL_ERROR));
                } else {
                    // Send all OK
                    sendResult(new NotificationResult(
                            NotificationStatus.SUCCESFULL, parser));
                }
            }
        }
    }

}
