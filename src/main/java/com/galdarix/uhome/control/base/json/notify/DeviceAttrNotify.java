/*
 * Carries a device attribute notification: the attribute list and the integer sub-device ids are
 * bound to the JSON keys in their JsonKey annotations, beside what BasicDeviceNotify holds.
 * Handling is routed to AttrNotifyHandler.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.handler.AttrNotifyHandler;
import com.galdarix.uhome.control.base.json.Attr;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

import java.util.List;

public class DeviceAttrNotify extends BasicDeviceNotify {

  @JsonKey(name = "attrs")
  private List<Attr> attrs;

  @JsonKey(name = "subdeviceList")
  private List<Integer> subdeviceList;

  protected DeviceAttrNotify() {
    super();
  }

  public List<Attr> getAttrs() {
    return attrs;
  }

  public void setAttrs(List<Attr> attrs) {
    this.attrs = attrs;
  }

  public List<Integer> getSubdeviceList() {
    return subdeviceList;
  }

  public void setSubdeviceList(List<Integer> subdeviceList) {
    this.subdeviceList = subdeviceList;
  }

  /**
   * Returns a fresh handler object on each call.
   */
  @Override
  protected NotifyHandler getNotifyHandler() {
    return new AttrNotifyHandler();
  }

  @Override
  public String toString() {
    // A null list prints as [] so the string reads the same for a missing list and an empty one.
    return "DeviceAttrNotify{" + super.toString() + ", attrs="
        + (this.attrs == null ? "[]" : this.attrs.toString()) + ", subdeviceList="
        + (this.subdeviceList == null ? "[]" : this.subdeviceList.toString()) + '}';
  }
}
