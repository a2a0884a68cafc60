// Stand-in for the Weex SDK's JSCallback (the JS host is not served); Serializable because QRCodeEvent puts one into an Intent.
package com.taobao.weex.bridge;

import java.io.Serializable;

public interface JSCallback extends Serializable {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
