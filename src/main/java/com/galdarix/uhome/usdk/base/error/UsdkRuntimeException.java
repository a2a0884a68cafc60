package com.galdarix.uhome.usdk.base.error;

/** 
* @ClassName: UsdkRuntimeException 
* @Description: uSdk SDK运行时异常 
*/
public class UsdkRuntimeException extends RuntimeException {

    /**
     * Ctor
     * @param detailMessage details message
     */
    public UsdkRuntimeException(String detailMessage) {
        // Only the message is kept, with no cause and no error object attached.
        super(detailMessage);
    }
}
