/*
 * Bridges Weex script to a customer-service chat client: logging in and out, reading a
 * conversation's unread count, and opening a chat screen with a service account. getUnreadCount
 * and IMP2P do nothing unless the client reports an earlier login, so IMLogin must have succeeded
 * first. IMP2P turns two JSON strings into visitor details and an optional product card and sends
 * the card as a message. It then starts the chat activity, routed to a pre-sales or after-sales
 * queue. Login, logout and send results are only printed or ignored, never passed back to script.
 */
package com.dorvolin.ltyx.modules;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dorvolin.ltyx.dialog.SPUtil;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Conversation;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import org.json.JSONObject;

@WeexModule(name = "IMActionEvent")
public class IMModule extends WXModule {
    private JSCallback onCallBack;
    /**
     * Preference key under which IMP2P saves the visitor's head image URL.
     */
    private String SP_HeadImg="sp_headimg";

    @JSMethod
    public void getUnreadCount(String targetAccId, JSCallback callback) {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            Conversation conversation = ChatClient.getInstance().chatManager().getConversation(targetAccId);
            int unRead = conversation.unreadMessagesCount();
            if (callback != null) {
                callback.invoke(unRead);
            }
        }
    }


    @JSMethod
    public void IMLogin(String defaultstr) {
        // Expects a JSON object string with accToken and accid; null, empty or "{}" input skips
        // login entirely. Missing keys become empty strings through optString, and a malformed
        // string throws inside the try and is dropped silently.
        if (!TextUtils.isEmpty(defaultstr) && !"{}".equals(defaultstr)) {
            try {
                JSONObject jsonObject = new JSONObject(defaultstr);
                String accToken = jsonObject.optString("accToken");
                String accid = jsonObject.optString("accid");

                // Login is asynchronous and its outcome is only printed, so script cannot tell
                // whether later calls will find a logged-in client.
                ChatClient.getInstance().login(accid, accToken, new Callback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("========onSuccess======");
                    }

                    @Override
                    public void onError(int code, String s) {
                        System.out.println("========c0de======"+code);
                        System.out.println("========error======"+s);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @JSMethod
    public void removeIMInfoToLocal() {

        // Logs out without reporting success or failure to script, so the JS side cannot confirm
        // that the session ended.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    @JSMethod
    public void IMP2P(String targetAccId, String defaultData, String item) {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            String realName = "";
            String nickName = "";
            String phone = "";
            if (!TextUtils.isEmpty(defaultData) && !"{}".equals(defaultData)) {
                try {
                    JSONObject jsonObject = new JSONObject(defaultData);
                    realName = jsonObject.optString("realName");
                    nickName = jsonObject.optString("nickName");
                    phone = jsonObject.optString("phone");
                    String headImage=jsonObject.optString("headImage");
                    // Saved only when defaultData parses, and before the chat opens. An absent
                    // headImage stores an empty string.
                    SPUtil.put(mWXSDKInstance.getUIContext(),SP_HeadImg,headImage);
                } catch (Exception e) {

                }
            }

            String title = "";
            String price = "";
            String desc = "";
            String imageUrl = "";
            String itemUrl = "";
            String queueType = "";
            if (!TextUtils.isEmpty(item) && !"{}".equals(item)) {
                try {
                    JSONObject jsonObject = new JSONObject(item);
                    title = jsonObject.optString("title");
                    price = jsonObject.optString("price");
                    desc = jsonObject.optString("desc");
                    imageUrl = jsonObject.optString("imageUrl");
                    itemUrl = jsonObject.optString("itemUrl");
                    queueType = jsonObject.optString("queueType");
                } catch (Exception e) {

                }
            }

            //有商品链接时发送商品轨迹消息
            if (!"".equals(itemUrl)) {
                // The same product is carried twice: as message attributes (goods, goodsName,
                // goodsPrice, goodsPicUrl, link) and as track and visitor content objects on one
                // message.
                VisitorTrack visitorTrack = ContentFactory.createVisitorTrack(null);
                visitorTrack.title(title).price(price).desc(desc).imageUrl(imageUrl).itemUrl(itemUrl);

                VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null);
                visitorInfo.nickName(nickName).name(realName).phone(phone).companyName("").email("").qq("").description("");

                // The text body is empty; the attributes and attached content carry the whole
                // card.
                Message message = Message.createTxtSendMessage("", targetAccId);
                message.setAttribute("goods", true);
                message.setAttribute("goodsName", title);
                message.setAttribute("goodsPrice", price);
                message.setAttribute("goodsPicUrl", imageUrl);
                message.setAttribute("link", itemUrl);
                message.addContent(visitorTrack);
                message.addContent(visitorInfo);

                // Send results are ignored, so the chat activity below starts whether or not the
                // card was delivered.
                ChatClient.getInstance().chatManager().sendMessage(message, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }

            //访客端与坐席端交互
            String groupName="";
            // queueType "1" routes to the pre-sales group. Any other value, including the empty
            // default when item is missing or malformed, routes to the after-sales group.
            if("1".equals(queueType)){
                groupName="售前客服组";
            }else{
                groupName="售后客服组";
            }
            // The visitor fields are attached again here, so the agent sees name, nickname and
            // phone even when no product card was sent.
            Intent intent = new IntentBuilder(mWXSDKInstance.getUIContext())
                    .setServiceIMNumber(targetAccId)
                    .setTitleName("乐童优选客服")
                    .setShowUserNick(true)
                    .setScheduleQueue(ContentFactory.createQueueIdentityInfo(null).queueName(groupName))
                    .setVisitorInfo(ContentFactory.createVisitorInfo(null).companyName("").email("").qq("").description("").phone(phone).name(realName).nickName(nickName))
                    .build();
            mWXSDKInstance.getUIContext().startActivity(intent);
        }

    }

}
