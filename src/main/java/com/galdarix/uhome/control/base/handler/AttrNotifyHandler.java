/*
 * Turns a device attribute notification into API objects and passes it on. handleNotify casts the
 * incoming notify, copies name and value of each parsed Attr into a DeviceAttribute, logs, then
 * forwards module, device id, subdevice list and attributes to the ControlBaseNotifier singleton.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.Converter;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.json.Attr;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

import java.util.List;

public class AttrNotifyHandler extends NotifyHandler {

    private Converter<Attr, DeviceAttribute> converter = AttrNotifyHandler::toApiAttr;

    private static DeviceAttribute toApiAttr(Attr source) {
        return new DeviceAttribute(source.getName(), source.getValue());
    }

    @Override
    protected void handleNotify(BasicNotify notify) {
        // Relies on the notify having been parsed as DeviceAttrNotify; a different BasicNotify
        // subtype here fails with ClassCastException.
        DeviceAttrNotify attrNotify = (DeviceAttrNotify) notify;

        // convertList applies the converter field element by element, so the listeners receive
        // DeviceAttribute objects rather than the parsed Attr type.
        List<DeviceAttribute> attrs = CollectionUtil.convertList(attrNotify.getAttrs(), converter);

        uSDKLogger.d("notify device %s attr msg %s", attrNotify.getDevId(), attrs);

        ControlBaseNotifier.getInstance().notifyDevAttrChange(attrNotify.getModule(), attrNotify.getDevId(), attrNotify.getSubdeviceList(), attrs);
    }
}
