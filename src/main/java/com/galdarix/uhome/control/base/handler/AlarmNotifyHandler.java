/*
 * Turns a device alarm notification into API objects and passes it on. handleNotify casts the
 * incoming notify, maps each parsed Alarm to a DeviceAlarm by name and value, logs the result,
 * then hands module, device id, subdevice list and alarms to the shared ControlBaseNotifier
 * singleton.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

import java.util.List;

public class AlarmNotifyHandler extends NotifyHandler {

    /**
     * Method reference kept as a field so CollectionUtil.convertList can apply toApiAlarm to every
     * element of the parsed list.
     */
    private Converter<Alarm, DeviceAlarm> converter = AlarmNotifyHandler::toApiAlarm;

    private static DeviceAlarm toApiAlarm(Alarm source) {
        return new DeviceAlarm(source.getName(), source.getValue());
    }

    @Override
    protected void handleNotify(BasicNotify notify) {
        // The cast only holds if the notify was parsed as DeviceAlarmNotify; any other BasicNotify
        // reaching this handler throws ClassCastException.
        DeviceAlarmNotify alarmNotify = (DeviceAlarmNotify) notify;

        List<DeviceAlarm> alarms = CollectionUtil.convertList(alarmNotify.getAlarms(), converter);

        uSDKLogger.d("notify device %s alarm msg %s", alarmNotify.getDevId(), alarms);
        ControlBaseNotifier.getInstance().notifyDevAlarmChange(alarmNotify.getModule(), alarmNotify.getDevId(), alarmNotify.getSubdeviceList(), alarms);
    }
}
