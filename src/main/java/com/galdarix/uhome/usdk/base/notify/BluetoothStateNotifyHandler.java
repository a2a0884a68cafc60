/*
 * Handles a Bluetooth state notification by casting it to BluetoothStateChangedNotify and passing
 * its state to BluetoothStateNotifier. The notify passed here must be of that type, or the cast
 * throws ClassCastException.
 */
package com.galdarix.uhome.usdk.base.notify;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.json.notify.BluetoothStateChangedNotify;

public class BluetoothStateNotifyHandler extends NotifyHandler {

    @Override
    protected void handleNotify(BasicNotify notify) {
        BluetoothStateChangedNotify stateNotify = (BluetoothStateChangedNotify) notify;

        BluetoothStateNotifier.getInstance().dispatchBtState(stateNotify.getState()); // 通知监听者

        uSDKLogger.d("notify bt state change %s", stateNotify);
    }

}
