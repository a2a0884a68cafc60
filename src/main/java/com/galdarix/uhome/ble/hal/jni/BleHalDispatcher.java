/*
 * Routes Bluetooth LE requests between the native HAL layer and BleHalManager through one shared
 * singleton. Requests arrive through the BleHalJNI static entry points, which call the request
 * methods here. Each request method logs its arguments and forwards them, including the respFunc
 * and ctx handles, to BleHalManager. Results travel the other way: the send and report methods
 * take those handles and hand them unchanged to the matching BleHalJNI native method, most of them
 * first swapping null strings for empty ones. initHal starts the native side and is guarded so
 * that BleHalJNI.init runs at most once.
 */
package com.galdarix.uhome.ble.hal.jni;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.ble.hal.BleHalManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class BleHalDispatcher {

    /**
     * Becomes true just before BleHalJNI.init is called and is never cleared, so if init throws,
     * later initHal calls do not retry it.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private BleHalDispatcher(){ }

    /**
     * Lazy holder: the JVM builds the instance when getInstance first touches this class, and
     * class initialization is thread-safe, so getInstance needs no locking.
     */
    private static class InstanceHolder {
        private static BleHalDispatcher instance = new BleHalDispatcher();
    }

    public static BleHalDispatcher getInstance(){
        return InstanceHolder.instance;
    }

    //初始化HAL
    public void initHal() {
        // Fast path: once the flag is set, callers skip the lock entirely.
        if (!initialized.get()){
            synchronized (this){
                // Checked again under the lock because another thread may have set the flag while
                // this one waited; without this check init could run twice.
                if (!initialized.get()){
                    initialized.set(true);
                    BleHalJNI.init();
                }
            }
        }
    }

    //开始搜索
    public void startSearch(long respFunc, long ctx){
        uSDKLogger.i("BLE","HAL","onSearch");
        // Returns nothing itself; searchResp, called from reportSearchResult, is the native method
        // in this class that carries search output.
        BleHalManager.getInstance().startSearch(respFunc, ctx);
    }

    //停止搜索
    public void stopSearch(){
        uSDKLogger.i("BLE","HAL","onStopSearch");
        BleHalManager.getInstance().stopSearch();
    }

    //搜索结果回发
    public void reportSearchResult(int code, String devMac, String name, int rssi, byte[] data, long respFunc, long ctx){
        // Unlike the other response methods, passes devMac, name and data to native code as given,
        // with no substitution for null.
        BleHalJNI.searchResp(code, devMac, name, rssi, data, respFunc, ctx);
    }

    private String searchStateName(int code) {
        String name;
        switch (code) {
            case 1:
                name = "1:STARTED";
                break;
            case 2:
                name = "2:STOPPED";
                break;
            case 3:
                name = "3:CANCELED";
                break;
            case 4:
                name = "4:FOUNDED";
                break;
            case 5:
                name = "5:START_FAIL";
                break;
            default:
                name = code + ":Unknown";
                break;
        }
        return name;
    }

    //连接蓝牙设备
    public void connect(String devMac, long respFunc, long ctx){
        uSDKLogger.d("BLE", "HAL", "onConnect address = %s,respFunc = %d, ctx = %d", devMac, respFunc, ctx);
        // The connection outcome is not returned here; sendConnectResp is the method that delivers
        // a connect result to native code.
        BleHalManager.getInstance().connect(devMac, respFunc, ctx);
    }

    public void sendConnectResp(int code, String devMac, String err, long respFunc, long ctx) {
        uSDKLogger.d("BLE","HAL", "sendConnectResp address = %s, func = %s, code = %d", devMac, respFunc, code);
        // A null devMac or err becomes an empty string before the call, so native code receives
        // non-null strings; code, respFunc and ctx pass through untouched.
        BleHalJNI.connectResp(code, null == devMac?"":devMac,
                null == err?"":err, respFunc, ctx);
    }

    //断开蓝牙连接
    public void disconnect(String devMac, long respFunc, long ctx){
        uSDKLogger.d("BLE", "HAL", "onDisconnect address = %s,respFunc = %d, ctx = %d", devMac, respFunc, ctx);
        BleHalManager.getInstance().disconnect(devMac, respFunc, ctx);
    }

    public void sendDisconnectResp(int code, String devMac, long respFunc, long ctx) {
        uSDKLogger.d("BLE","HAL", "sendDisconnectResp address = %s, func = %s, code = %d", devMac, respFunc, code);
        // Applies the same null-to-empty rule for devMac as sendConnectResp.
        BleHalJNI.disconnectResp(code, null == devMac?"":devMac, respFunc, ctx);
    }

    //让设备发送数据给手机
    public void readCharacteristic(String devMac, String service, String character, long respFunc, long ctx) {
        uSDKLogger.d("BLE", "HAL", "onReadCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d", devMac,character,respFunc, ctx);
        BleHalManager.getInstance().readCharacteristic(devMac, service, character,respFunc, ctx);
    }

    public void sendReadResp(int code, String devMac, String service, String character, byte[] data, long respFunc, long ctx) {
        uSDKLogger.d("BLE","HAL", "sendReadResp address = %s,character = %s,func = %s, code = %d, data = %s",
                devMac, character, respFunc, code, StringUtil.printHex(data));
        // Each null input is replaced before the call: the strings with empty strings and data
        // with a zero-length array, so a read that produced nothing still reaches native code as
        // an empty buffer.
        BleHalJNI.readResp(code, null == devMac?"":devMac, null==service?"":service, null == character?"":character, null == data? new byte[0]:data, respFunc, ctx);
    }

    //写数据给设备
    public void writeCharacteristic(String devMac, String service, String character, byte[] data, long respFunc, long ctx) {
        uSDKLogger.d("BLE", "HAL", "onWriteCharacteristic address = %s,character = %s,respFunc = %d, ctx = %d", devMac,character,respFunc, ctx);
        BleHalManager.getInstance().writeCharacteristic(devMac, service, character, data, respFunc, ctx);
    }

    //写数据给设备的结果通知
    public void sendWriteResp(int code, String devMac, String service, String character, long respFunc, long ctx){
        uSDKLogger.d("BLE","HAL", "sendWriteResp address = %s,character = %s,func = %s, code = %d", devMac, character, respFunc, code);
        BleHalJNI.writeResp(code, null == devMac?"":devMac, null==service?"":service, null == character?"":character, respFunc, ctx);
    }

    //按设备注册连接状态监听
    public int setDevConnectStateListener(String devMac, long respFunc, long ctx) {
        uSDKLogger.d("BLE","HAL", "onSetDevConnectStateListener %s-%d-%d", devMac, respFunc, ctx);
        // The return value is fixed at 0 whatever the manager does;
        // BleHalJNI.onSetDevConnectStatusListener passes it back to its caller.
        BleHalManager.getInstance().setDevConnectStateListener(devMac, respFunc, ctx);
        return 0;
    }

    //按设备的连接状态
    public void reportDevConnectState(int state, String devMac ,long respFunc, long ctx){
        // The state is logged through devConnectStateName, so 0 appears as 0:CONNECTED and 5 as
        // 5:UnKnown, but native code receives the raw int.
        uSDKLogger.d("BLE","HAL", "devConnectStateResp address = %s,state = %s,func = %s", devMac, devConnectStateName(state), respFunc);
        BleHalJNI.devConnectStatusResp(state, null == devMac?"":devMac, respFunc, ctx);
    }

    /**
     * Builds a log label of the form number:NAME; only 0 and 1 have names, and any other value
     * falls to the default branch.
     */
    private String devConnectStateName(int state) {
        String name;
        switch (state) {
            case 0:
                name = "0:CONNECTED";
                break;
            case 1:
                name = "1:DISCONNECTED";
                break;
            default:
                name = state + ":UnKnown";
                break;
        }
        return name;
    }

    //读特征值设置通知
    public void enableCharacteristicNotification(String devMac, String service, String character, long respFunc, long ctx) {
        uSDKLogger.i("BLE","HAL", "onEnableCharacteristicNotification address = %s,character = %s", devMac, character);
        // Both 0 means native code gave no callback, so notification is disabled; a single nonzero
        // value enables it with the callback.
        if( 0 == respFunc && 0 == ctx) {
            // Disabling takes no callback, so the manager is not handed respFunc or ctx.
            BleHalManager.getInstance().disableCharacteristicNotification(devMac, service, character);
        } else {
            BleHalManager.getInstance().enableCharacteristicNotification(devMac, service, character, respFunc, ctx);
        }
    }

    //设备通知结果回发
    public void sendCharacteristicNotify(String devMac, String service, String character, byte[] data, long respFunc, long ctx) {
        uSDKLogger.d("BLE", "HAL", "characteristicNotificationResp %s (%s) = %s", devMac, character, StringUtil.printHex(data));
        // Null strings are swapped for empty ones, but data is passed as given, unlike
        // sendReadResp, which turns null data into an empty array.
        BleHalJNI.notifyCharacteristicResp(null == devMac?"":devMac, null==service?"":service, null == character?"":character, data, respFunc, ctx);
    }

    //注册蓝牙状态回调
    public int registerBtStateListener(long respFunc, long ctx) {
        uSDKLogger.d("BLE","HAL", "onRegisterBtStateListener %d-%d",respFunc, ctx);
        // Always returns 0; BleHalJNI.enableBtStatusListener ignores the result.
        BleHalManager.getInstance().registerBtStateListener(respFunc, ctx);
        return 0;
    }

    //蓝牙状态回传
    public void reportBtState(int state, long respFunc, long ctx){
        // Logs the state through btStateName, so 2 shows as 2:OPENED and 0 as 0:UnKnown, then
        // sends the raw value on.
        uSDKLogger.d("BLE","HAL", "btStateNotifyResp state = %s,func = %s",btStateName(state), respFunc);
        BleHalJNI.btStateNotifyResp(state,respFunc, ctx);
    }

    private String btStateName(int state) {
        String name;
        switch (state) {
            case 1:
                name = "1:CLOSED";
                break;
            case 2:
                name = "2:OPENED";
                break;
            case 3:
                name = "3:CLOSING";
                break;
            case 4:
                name = "4:OPENING";
                break;
            default:
                name = state + ":UnKnown";
                break;
        }
        return name;
    }
}
