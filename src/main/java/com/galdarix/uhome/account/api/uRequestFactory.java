/*
 * Routes request models to a replaceable IRequest transport held by a lazily created singleton.
 * sendRequest picks the transport call from the model's request type. sendRequestPic passes the
 * model straight through.
 */
package com.galdarix.uhome.account.api;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.okhttp.uAccountRequest;

public class uRequestFactory {

    private static final String REQ_TYPE_POST = "POST";
    private static final String REQ_TYPE_GET = "GET";
    private static final String REQ_TYPE_DELETE = "DELETE";

    private IRequest mRequest = new uAccountRequest();

    private uRequestFactory(){

    }

    public static uRequestFactory getSingleInstance() {
        return SingletonHolder.instance;
    }

    public IRequest getRequest(){
        return mRequest;
    }

    /**
     * Replaces the shared transport for every later request.
     */
    public void setRequest(IRequest mRequest){
        this.mRequest = mRequest;
    }

    public static class SingletonHolder {
        private static uRequestFactory instance = new uRequestFactory();
    }

    public void sendRequest(ReqModel reqModel, IAccountListener uiListener){

        // Only models whose getHttps() is true are sent; otherwise no transport call is made and
        // uiListener is not invoked.
        if(reqModel.getHttps()){

            String type = reqModel.getRequestType();

            // Calling equals on the constant keeps a null type from throwing; a null or lowercase
            // type such as "get" matches no branch and sends nothing.
            if(REQ_TYPE_DELETE.equals(type)){

                mRequest.httpsDelete(reqModel,uiListener);

            }else if(REQ_TYPE_GET.equals(type)){

                mRequest.httpsGet(reqModel,uiListener);

            }else if(REQ_TYPE_POST.equals(type)){
                mRequest.httpsPost(reqModel, uiListener);
            }

        }
    }

    /**
     * This call skips the https and type checks that sendRequest applies.
     */
    public void sendRequestPic(ReqModel reqModel, IAccountListener uiListener){

        mRequest.sendRequestPic(reqModel, uiListener);

    }


}
