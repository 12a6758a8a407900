/*
 * Click handler that puts its stored string into the obj of a pooled Message and sends it to the
 * handler, which receives it on the handler's own thread.
 */
package vsin.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MessageClickListener implements View.OnClickListener
{
    final String message;
    final Handler handler;

    MessageClickListener(String message, Handler handler)
    {
        this.message = message;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v)
    {
        Message msg = Message.obtain();
        msg.obj = message;
        handler.sendMessage(msg);
    }

}
