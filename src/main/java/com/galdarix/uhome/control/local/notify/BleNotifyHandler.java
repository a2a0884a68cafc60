/*
 * Turns parsed BLE notifications into dispatcher calls. A history notify passes its device id,
 * current and total counts and decoded data to onDataReceived. A real-time notify passes its
 * device id and decoded data to onRawDataReceived. Any other type is logged as unknown.
 */
package com.galdarix.uhome.control.local.notify;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.BleHistoryNotify;
import com.galdarix.uhome.control.local.json.notify.BleRealTimeNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class BleNotifyHandler extends NotifyHandler{

    @Override
    protected void handleNotify(BasicNotify notify) {
        uSDKLogger.d("notify ble data",notify);
        if(notify instanceof BleHistoryNotify){
            BleHistoryNotify historyNotify = (BleHistoryNotify)notify;
            // The payload arrives as a Base64 string and is decoded with default flags;
            // Base64.decode throws IllegalArgumentException on malformed input.
            BleNotifyDispatcher.getInstance().onDataReceived(historyNotify.getDevId(),
                    historyNotify.getCurrentCount(),
                    historyNotify.getTotalCount(),
                    Base64.decode(historyNotify.getHistoryData(), Base64.DEFAULT));
        }else if(notify instanceof BleRealTimeNotify){
            BleRealTimeNotify realTimeNotify = (BleRealTimeNotify) notify;
            // Real-time data is decoded the same way as history data before dispatch.
            BleNotifyDispatcher.getInstance().onRawDataReceived(realTimeNotify.getDevId(),Base64.decode(realTimeNotify.getRealTimeData(),Base64.DEFAULT));
        }else{
            uSDKLogger.w("BleNotifyHandler with unknown notify " + notify);
        }
    }
}
