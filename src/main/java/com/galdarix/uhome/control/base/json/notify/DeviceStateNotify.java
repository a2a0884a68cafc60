/*
 * Represents a device online-state notification with a state string and an error number, and
 * routes handling to StateNotifyHandler. The state setter checks the value and rewrites it before
 * storing it.
 */
package com.galdarix.uhome.control.base.json.notify;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.handler.StateNotifyHandler;
import com.galdarix.uhome.control.base.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceStateNotify extends BasicDeviceNotify {

  @JsonKey(name = "state")
  private String state;

  @JsonKey(name = "errNo")
  private int errNo;

  protected DeviceStateNotify() {
    super();
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {

    // Empty input, or any value not matching ONLINE_STATE_PATTERN, throws IllegalArgumentException
    // and leaves the stored state unchanged.
    if (TextUtils.isEmpty(state) || !state.matches(ProtocolConst.ONLINE_STATE_PATTERN)) {
      throw new IllegalArgumentException("Invalid device onlineState:" + state);
    }

    // CONNECT_FAILED is folded into OFFLINE before the prefix is added, so an accepted
    // CONNECT_FAILED is stored as STATUS_OFFLINE.
    this.state = state.equals("CONNECT_FAILED") ? "OFFLINE" : state;

    this.state = "STATUS_" + this.state;
  }

  public int getErrNo() {
    return errNo;
  }

  public void setErrNo(int errNo) {
    this.errNo = errNo;
  }

  @Override
  protected NotifyHandler getNotifyHandler() {
    return new StateNotifyHandler();
  }

  @Override
  public String toString() {
    return "DeviceStateNotify{" + super.toString() + ", state=" + state + ", errNo=" + errNo + "}";
  }
}
