/*
 * Holds a result integer and a from integer, each tagged by a JsonKey annotation with the key of
 * the same name, and links them to a ConfigResultHandler through getNotifyHandler.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.ConfigResultHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ConfigResultNotify extends BasicNotify
{
  @JsonKey(name="result")
  private int result;

  @JsonKey(name="from")
  private int from;

  @Override
  protected NotifyHandler getNotifyHandler()
  {
    return new ConfigResultHandler();
  }
  public ConfigResultNotify() {
  }
  public int getResult() {
    return this.result;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public int getFrom() {
    return this.from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  @Override
  public String toString()
  {
    // Prints both ints in declaration order; for example, result 0 and from 1 give
    // ConfigResultNotify{result=0, from=1}.
    return "ConfigResultNotify{result=" + this.result + ", from=" + this.from + '}';
  }
}
