/*
 * Checks the control-layer messages in both directions. A DeviceOperReq serialises its inherited
 * header fields and its own fields under the device_oper_req key. Once
 * ControlBaseProtocol.register has run, ProtocolProcessor.parser turns a device_state_notify
 * message into a DeviceStateNotify whose state passes through its setter.
 */
package com.galdarix.uhome.control.base.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlMessageTest {

    @Test
    public void operationRequestCarriesTheWholeHeaderChainAndItsArguments() {
        DeviceOperReq req = new DeviceOperReq();
        req.setDevId("D1");
        req.setModule("local");
        req.setTimeout(5);
        req.setOp("grSetAll");
        req.setArgs(Collections.singletonList(new OperArgs("a", "1")));
        // sn is generated by the request, so the expected text takes it from getSn. The field
        // order is sn, devId, module, timeout, op, args.
        assertEquals("{\"device_oper_req\":{\"sn\":" + req.getSn() + ",\"devId\":\"D1\",\"module\":\"local\","
                + "\"timeout\":5,\"op\":\"grSetAll\",\"args\":[{\"name\":\"a\",\"value\":\"1\"}]}}", req.buildJson());
    }

    @Test
    public void stateNotifyIsReadThroughItsSetter() throws JSONException {
        // Registration comes before parsing, so the device_state_notify key maps to
        // DeviceStateNotify.
        ControlBaseProtocol.register();
        List<InComing> parsed = ProtocolProcessor.parser(
                "{\"device_state_notify\":{\"module\":\"local\",\"devId\":\"D1\",\"state\":\"CONNECT_FAILED\"}}");
        DeviceStateNotify notify = (DeviceStateNotify) parsed.get(0);
        // CONNECT_FAILED is stored as STATUS_OFFLINE, which shows the setter maps the value rather
        // than copying it.
        assertEquals("STATUS_OFFLINE", notify.getState());
        assertEquals("D1", notify.getDevId());

        // A state the setter rejects gives a null entry at index 0 rather than an exception.
        assertNull(ProtocolProcessor.parser(
                "{\"device_state_notify\":{\"devId\":\"D1\",\"state\":\"READY\"}}").get(0));
    }
}
