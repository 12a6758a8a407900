/*
 * Reacts to the load status of the effects list for A_EffectsGrid, where msg.obj is a LoadStatus.
 * Success finishes loading and start is only logged. Internal, connection and server errors close
 * the activity, and any other status is ignored. Once the activity has set thisDied, every message
 * is dropped, so a closed activity is never touched.
 */
package vsin.activity;

import android.os.Handler;
import android.os.Message;

import common.vsin.log.Logger;
import common.vsin.status.LoadStatus;

final class EffectsLoaderHandler extends Handler {

    final A_EffectsGrid effectsGrid;

    EffectsLoaderHandler(A_EffectsGrid effectsGrid) {
        this.effectsGrid = effectsGrid;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (effectsGrid.thisDied) {
            return;
        }
        // A null message or null status is only logged. Nothing else happens for it.
        if (msg == null) {
            Logger.error("A_EffectsGrid", "m_xmlLoaderHandler: msg = null");
        } else {
            LoadStatus status = (LoadStatus) msg.obj;
            if (status == null) {
                Logger.error("A_EffectsGrid", "m_xmlLoaderHandler: value = null");
            } else {
                switch (status) {
                case SUCCESFULL:
                    Logger.error("A_EffectsGrid", "m_xmlLoaderHandler: switch: SUCCESFULL;  ShowList()");
                    effectsGrid.finishLoading();
                    // falls through to the START_LOAD log
                case START_LOAD:
                    Logger.error("A_EffectsGrid", "m_xmlLoaderHandler: switch: START_LOAD");
                    break;
                case ER_INTERNAL_ERROR:
                case ER_INTERNET_CONNECTION:
                case ER_SERVER_ERROR:
                    Logger.error("A_EffectsGrid", "m_xmlLoaderHandler: switch: error");
                    effectsGrid.finish();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
