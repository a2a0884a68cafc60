/*
 * Adds to BindTask the rule that only one config bind runs at a time, using a static flag taken in
 * tryStartBind and cleared in onBindFinished. It also maps config state codes to BindProgress.
 * SafeReentryCallback wraps the caller's callback so that a final result first stops the BLE
 * config, and notifications are posted to the main thread.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.config.model.ConfigManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.support.CallbackWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConfigBindTask extends BindTask {

    protected static final int STATE_CONNECT_DEVICE = 1001;
    protected static final int STATE_SEND_CONFIG_INFO = 1002;
    protected static final int STATE_BIND_DEVICE = 1003;

    protected ConfigBindTask(BindInfo bindInfo) {
        super(bindInfo);
    }

    // 同一时间只允许一个配网绑定任务进行
    private static AtomicBoolean bindingInProgress = new AtomicBoolean(false);

    /**
     * Maps a config state to a bind progress value and returns null for codes it does not know.
     */
    protected BindProgress toProgress(int state) {
        BindProgress progress = null;
        switch (state) {
            case STATE_BIND_DEVICE:
                progress = BindProgress.BIND_DEVICE;
                break;
            case STATE_CONNECT_DEVICE:
                progress = BindProgress.CONNECT_DEVICE;
                break;
            case STATE_SEND_CONFIG_INFO:
                progress = BindProgress.SEND_CONFIG_INFO;
                break;
            default:
                // An unknown code, for example 1004, is only logged and the method returns null.
                uSDKLogger.d("getProgressInfo error state = %d", state);
        }
        return progress;
    }

    @Override
    protected boolean tryStartBind() {
        // The base result is ignored; only the shared flag decides the outcome.
        super.tryStartBind();
        // The flag is static, so every instance of every subclass shares it. A second task started
        // while one is running fails the compare-and-set, and startBind reports the in-binding
        // error.
        return bindingInProgress.compareAndSet(false, true);
    }

    @Override
    protected void onBindFinished(int errorNo) {
        super.onBindFinished(errorNo);
        // This is reached only after this task took the flag, since startBind skips onBindFinished
        // when tryStartBind fails.
        bindingInProgress.set(false);
    }

    public class SafeReentryCallback<T> extends CallbackWrapper<T>
            implements IBindCallback<T> {

        public SafeReentryCallback(IBindCallback<T> cb) {
            super(cb);
        }

        @Override
        public void onSuccess(T data) {
            // The BLE config is stopped before the result is forwarded to the caller.
            ConfigManager.getInstance().stopBleConfig();
            super.onSuccess(data);
        }

        /**
         * 绑定失败，把蓝牙绑定接口释放
         *
         * @param error error code
         */
        @Override
        public void onFailure(uSDKError error) {
            ConfigManager.getInstance().stopBleConfig();
            super.onFailure(error);
        }

        /**
         * 跳转切换手机网络
         */
        @Override
        public void switchNetworkNotify() {
            ICallback callback = ConfigBindTask.SafeReentryCallback.this.callback;
            if (callback != null) {
                // The cast holds because the constructor accepts only an IBindCallback.
                TaskExecutor.getInstance().runOnMainThread(() -> ((IBindCallback) callback).switchNetworkNotify());
            }
        }


        @Override
        public void notifyProgress(BindProgress bindProcess, String devId, String uplusId) {
            ICallback callback = ConfigBindTask.SafeReentryCallback.this.callback;
            if (callback != null) {
                // Progress that comes here through postProgress is already on the main thread and
                // is posted once more.
                TaskExecutor.getInstance().runOnMainThread(() -> forwardProgress(callback, bindProcess, devId, uplusId));
            }
        }

        private static void forwardProgress(ICallback callback, BindProgress bindProcess, String devId, String uplusId) {
            ((IBindCallback)callback).notifyProgress(bindProcess, devId, uplusId);
        }
    }
}
