/*
 * Exercises the messaging layer's request and response path, with the test standing in for the
 * native side. send builds a request whose native sender drops it into the sent queue, then
 * submits it with a timeout and a callback that feeds answers. receive pushes a JSON string into
 * MessageCommunication, as the native callback would. Each test then checks how an incoming
 * message is matched back to its request by name and sn, what error a request gets when no
 * matching answer comes, and how a notify message reaches its registered listeners.
 */
package com.galdarix.uhome.usdk.base.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;
import com.galdarix.uhome.usdk.base.notify.BluetoothStateNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The message protocol of the base module: the native side is played by the test, which takes
 * each request and answers through MessageCommunication, as the native callback does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageProtocolTest {

    /**
     * Capacity 4 is ample, because each test sends at most one request, so offer never finds the
     * queue full.
     */
    private final BlockingQueue<BasicReq> sent = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<BasicResp> answers = new ArrayBlockingQueue<>(4);

    private SetLogLevelReq send(int timeoutSeconds) throws InterruptedException {
        SetLogLevelReq req = new SetLogLevelReq();
        req.setLogLevel(3);
        // The sender returns 0 when the request is queued and -1 when offer fails, so the
        // submitter sees a native-style status code.
        req.setNativeSender(request -> sent.offer(request) ? 0 : -1);
        RequestSubmitter.getInstance().send(req, timeoutSeconds, answers::offer);
        // Fails unless the submitter handed this very request to the native sender within 5 s.
        assertEquals(req, sent.poll(5, TimeUnit.SECONDS));
        return req;
    }

    private static void receive(String json) {
        MessageCommunication.getInstance().onReceive(json);
    }

    @Test
    public void requestIsSentUnderItsNameWithItsSn() throws InterruptedException {
        SetLogLevelReq req = send(5);
        // The request is serialised under its message name as the JSON key, with the sn first and
        // then the log level that send set.
        assertEquals("{\"set_log_level_req\":{\"sn\":" + req.getSn() + ",\"logLevel\":3}}", req.getContent());
    }

    @Test
    public void responseReachesTheRequestWithTheSameSn() throws InterruptedException {
        SetLogLevelReq req = send(5);
        // A response whose sn is 100 off must not complete the request, so nothing may reach the
        // callback within 300 ms.
        receive("{\"set_log_level_resp\":{\"sn\":" + (req.getSn() + 100) + ",\"errNo\":0}}");
        assertNull(answers.poll(300, TimeUnit.MILLISECONDS));

        receive("{\"set_log_level_resp\":{\"sn\":" + req.getSn() + ",\"errNo\":-5,\"reason\":7}}");
        BasicResp resp = answers.poll(5, TimeUnit.SECONDS);
        // The answer is parsed into the response class that belongs to the request, and its errNo
        // and reason are carried over.
        assertEquals(SetLogLevelResp.class, resp.getClass());
        assertEquals(-5, resp.getErrNo());
        assertEquals(7, resp.getReason());
    }

    @Test
    public void responseOfAnotherNameGivesTheTimeoutError() throws InterruptedException {
        SetLogLevelReq req = send(5);
        // Same sn but a different message name: the request ends with the timeout error code
        // instead, still delivered as a SetLogLevelResp.
        receive("{\"module_start_resp\":{\"sn\":" + req.getSn() + ",\"errNo\":0}}");
        BasicResp resp = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(SetLogLevelResp.class, resp.getClass());
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), resp.getErrNo());
    }

    @Test
    public void unansweredRequestTimesOut() throws InterruptedException {
        send(1);
        // Advancing the main looper's clock by 2 s, past the 1 s timeout, runs the timed work that
        // gives up on the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BasicResp resp = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(ErrorConst.ERR_USDK_TIMEOUT.getErrorId(), resp.getErrNo());
    }

    @Test
    public void notifyReachesItsListeners() throws InterruptedException {
        BlockingQueue<Integer> states = new ArrayBlockingQueue<>(1);
        BluetoothStateNotifier.getInstance().addNotifier(states::offer);
        receive("{\"bluetooth_state_notify\":{\"state\":3}}");
        Integer state = null;
        // The listener may only run once the main looper drains, so this tries up to 50 rounds of
        // idle plus a 100 ms poll, about 5 s in all.
        for (int i = 0; i < 50 && state == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            state = states.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(3), state);
    }
}
