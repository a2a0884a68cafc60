/*
 * Exposes to Weex JavaScript an image and video chooser, two previewers and an upload to Alibaba
 * Cloud OSS. chooseImage builds a PictureSelector request from the params map, stores its callback
 * in onChooseCallBack and starts the picker with request code 188. onActivityResult turns the
 * chosen media into a JSON array of {url, type:"local"} objects and invokes that stored callback.
 * configOSS must run before uploadFile, because uploadFile reads the static credentials, bucket
 * and endpoint that configOSS sets. uploadFile builds a fresh OSS client per call, uploads each
 * existing local file asynchronously, and reports the whole batch once every path has a result.
 */
package com.dorvolin.ltyx.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dorvolin.ltyx.R;
import com.dorvolin.ltyx.beans.OssConfigInfo;
import com.dorvolin.ltyx.beans.UploadBean;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//选择图片
@WeexModule(name = "imagePicker")
public class ImagePickerModule extends WXModule {

    /**
     * Not used by uploadFile; each upload batch keeps its own count of finished entries and
     * reports back only when it reaches the batch's path count.
     */
    private  int number = 0;
    /**
     * Set by each chooseImage call and read later by onActivityResult; a second chooseImage before
     * the first result arrives replaces it, so only the latest caller receives a selection.
     */
    private  JSCallback onChooseCallBack;

    // OSS 配置，由 configOSS 从 js 端传入
    private static String accessKeyId = "";
    /**
     * Static, so values set by configOSS are shared by every instance of the module and stay until
     * the next configOSS call.
     */
    private static String bucketName = "";
    private static String accessKeySecret = "";
    private static String endpoint = "";
    /**
     * Assigned in uploadFile just before the OSS client is built from it.
     */
    private Context context;

    // 声明一个oss客户端
    private OSS oss;

    /**
     * Not used by uploadFile; each upload batch collects its own results, in completion order
     * rather than request order.
     */
    List<Map<String,String>> uploadFiles = new ArrayList<Map<String,String>>();

    @JSMethod
    public String syncRet(String s) {
        return s;
    }

    /**
     * Echoes the string back asynchronously through the callback; syncRet above returns it
     * directly.
     */
    @JSMethod
    public void asyncRet(String s, JSCallback callback) {
        callback.invoke(s);
    }

    /**
     * 选择图片
     */
    @JSMethod
    public void  chooseImage(HashMap<String, Object> params, final JSCallback callback){
        // Kept in a field because the picker delivers its selection later through onActivityResult
        // rather than as a return value.
        onChooseCallBack = callback;

        PictureSelectionModel pictureSelectionModel;

        // sourceType picks the media filter: "album" gives images only with no camera entry, "all"
        // gives images and videos, and any other value or no key gives images only with the
        // library's default camera setting.
        if(params.containsKey("sourceType")){
            if("album".equals(params.get("sourceType"))){
                pictureSelectionModel = PictureSelector.create((Activity) mWXSDKInstance.getUIContext())
                        .openGallery(PictureMimeType.ofImage()).isCamera(false);
            }else if("all".equals(params.get("sourceType"))){
                pictureSelectionModel = PictureSelector.create((Activity) mWXSDKInstance.getUIContext())
                        .openGallery(PictureMimeType.ofAll());
            }else {
                pictureSelectionModel = PictureSelector.create((Activity) mWXSDKInstance.getUIContext())
                        .openGallery(PictureMimeType.ofImage());
            }
        }else {
            pictureSelectionModel = PictureSelector.create((Activity) mWXSDKInstance.getUIContext())
                    .openGallery(PictureMimeType.ofImage());
        }

        // Each recognised key then adjusts the model and unknown keys are ignored; iteration
        // follows HashMap order, not the order of the JS object.
        Set<Map.Entry<String, Object>> entrys = params.entrySet();
        for (Map.Entry<String, Object> item : entrys) {
            switch (item.getKey()) {
                case "maxSelectCount":
                    // 9 is kept only when the value's text does not parse; "5" or the Integer 5
                    // gives 5, but a Double 5.0 becomes "5.0", which fails and leaves 9.
                    int maxSelectCount = 9;
                    try {
                        maxSelectCount = Integer.parseInt(item.getValue().toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    pictureSelectionModel.maxSelectNum(maxSelectCount);
                    break;
                case "allowSelectGif":
                    // The cast needs a Boolean value; any other type throws ClassCastException.
                    pictureSelectionModel.isGif((boolean)item.getValue());
                    break;
                case "sourceType":
                    if("album".equals(item.getValue())){
                        pictureSelectionModel.isCamera(false);
                    }
                    break;
                case "allowEditImage":
                    pictureSelectionModel.enableCrop((boolean)item.getValue());
                    break;
                case "clipRatio":
                    // Expects a fastjson JSONObject with integer fields x and y, e.g. {x:1, y:1}
                    // for a square crop.
                    JSONObject item_value = (JSONObject)item.getValue();
                    Integer aspect_ratio_x = item_value.getInteger("x");
                    Integer aspect_ratio_y = item_value.getInteger("y");
                    pictureSelectionModel.withAspectRatio(aspect_ratio_x, aspect_ratio_y);
                    break;
                default:
                    break;
            }
        }
        // 188 must match the case in onActivityResult; changing one without the other means the
        // selection is never delivered.
        pictureSelectionModel.forResult(188);//结果回调onActivityResult code

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, produces no callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Each selected item becomes a map {url: local path, type: "local"}.
                    ArrayList<HashMap> recode = new ArrayList<HashMap>();
                    for (LocalMedia media : selectList) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        String pa = media.getPath();
                        map.put("url", pa);
                        map.put("type", "local");
                        recode.add(map );

                    }

                    // An empty selection sends nothing back to JS.
                    if (recode.size() > 0) {
                        JSONArray arrays = new JSONArray();
                        for(int i =0;i<recode.size();i++){
                            // Round-trips each map through a JSON string to get JSONObject
                            // elements for the JSONArray handed to JS.
                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(recode.get(i)));
                            arrays.add(jsonObject);
                        }
                        Log.d("this.onChooseCallBack",arrays.toString() );
                        onChooseCallBack.invoke(arrays);
                    }
                    break;

            }
        }
    }

    //预览图片
    @JSMethod
    public void previewImage(HashMap<String, Object> params){
        // urls must be a JSONArray of strings; every entry is treated as an image, with media type
        // 1 and image/jpeg.
        JSONArray urlJSONArray  =(JSONArray)params.get("urls");
        List<LocalMedia> imagelList = new ArrayList<>();
        for(int i =0;i<urlJSONArray .size();i++){
            String url = urlJSONArray.getString(i);
            LocalMedia imageInfo = new LocalMedia(url, 0,false,0,0,1);
            String pictureType = "image/jpeg";
            imageInfo.setPictureType(pictureType);
            imagelList.add(imageInfo);
        }
        int current = 0;
        try {
            // Prefixing "" turns a missing value into "null", which fails to parse and leaves
            // current at 0; "2" opens the third item.
            current= Integer.parseInt(""+params.get("current"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        PictureSelector.create((Activity)mWXSDKInstance.getContext())
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(current, imagelList);
    }
    //预览视频
    @JSMethod
    public void previewVideo(String params){

        // Empty input or "{}" does nothing; otherwise only videoUrl is read, optString gives ""
        // when it is absent, and any parse or launch error is swallowed.
        if(!TextUtils.isEmpty(params)&&!"{}".equals(params)){
            try {
                org.json.JSONObject jb = new org.json.JSONObject(params);
                String videoUrl = jb.optString("videoUrl");
                PictureSelector.create((Activity)mWXSDKInstance.getContext())
                        .externalPictureVideo(videoUrl);
            } catch (Exception e) {
            }

        }
    }

    /**
     * 预览图片或视频
     */
    @JSMethod
    public void previewImageVideo(HashMap<String, Object> params){
        JSONArray urlJSONArray  =(JSONArray)params.get("urls");
        List<LocalMedia> imagelList = new ArrayList<>();
        for(int i =0;i<urlJSONArray .size();i++){
            // Each entry is an object {url, type}; type "image" maps to 1 and any other value to
            // 2, and type must be present, since equals is called on it.
            JSONObject item = urlJSONArray.getJSONObject(i);
            String url = item.getString("url");

            boolean isImage = item.getString("type").equals("image");
            // 1 为图片，2 为视频
            LocalMedia imageInfo = new LocalMedia( url, 0,false,0,0,isImage?1:2);
            // Every entry gets image/jpeg whatever its image or video flag.
            String pictureType = "image/jpeg";
            imageInfo.setPictureType(pictureType);
            imagelList.add(imageInfo);
        }
        int current = 0;
        try {
            current= Integer.parseInt(""+params.get("current"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        PictureSelector.create((Activity)mWXSDKInstance.getContext())
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(current, imagelList);
    }


    /**
     * 加载OSS 配置信息
     * @param params
     */
    @JSMethod
    public void configOSS(String params,JSCallback jscallback){
        // params is a JSON string mapped onto OssConfigInfo; its bucket field feeds bucketName,
        // and the callback is not invoked.
        OssConfigInfo ossConfigInfo = JSON.parseObject(params,OssConfigInfo.class);  //params就是js传递过来的数据
        this.accessKeyId = ossConfigInfo.getAccessKeyId();
        this.bucketName = ossConfigInfo.getBucket();
        this.accessKeySecret = ossConfigInfo.getAccessKeySecret();
        this.endpoint = ossConfigInfo.getEndpoint();
    }

    /**
     * 上传文件 OSS服务器
     * @param params
     */

    @JSMethod
    public synchronized void uploadFile(String params,JSCallback jscallback){
        // filePathList from the parsed UploadBean drives the whole batch and its size is the
        // completion target.
        UploadBean uploadBean = JSON.parseObject(params,UploadBean.class);  //params就是js传递过来的数据
        // Each batch keeps its own count and results, so pending uploads of an earlier batch do not mix in.
        final int[] batchCount = {0};
        final List<Map<String,String>> batchFiles = new ArrayList<Map<String,String>>();

        // 用明文设置secret的方式建立OSSClient
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        // 15-second connection and socket timeouts, at most 8 concurrent requests, and up to 2
        // retries per request.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(8);
        conf.setMaxErrorRetry(2);
        context = mWXSDKInstance.getContext();
        // A new client is built on every upload call and replaces the field; pending callbacks
        // keep the client their batch started with.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
        final OSS client = oss;

        // An empty path list sends no callback.
        if(uploadBean.getFilePathList().size()!=0){
            for(int i=0;i<uploadBean.getFilePathList().size();i++){
                String path = uploadBean.getFilePathList().get(i);
                File file = new File(path);
                // A path that is not a local file is passed back unchanged: type "video" if it
                // ends in "m_fast", the suffix of the snapshot URL built below, else "img", so a
                // URL returned by an earlier batch round-trips as is.
                if(!file.exists()){
                    Map<String,String> map = new HashMap<>();
                    map.put("url",path);
                    if(path.endsWith("m_fast")){
                        map.put("type","video");
                    }else {
                        map.put("type","img");
                    }

                    map.put("name",path);
                    batchFiles.add(map);
                    batchCount[0]++;
                    // Upload callbacks lock the same monitor this synchronized method holds, so
                    // none can count until the loop ends; the count reaches the size here only
                    // when every path was a non-file, e.g. 2 URLs out of 2.
                    if(batchCount[0]==uploadBean.getFilePathList().size()){

                        JSONArray arrays = new JSONArray();
                        //确认数据
                        for(int j =0;j<batchFiles.size();j++){
                            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(batchFiles.get(j)));
                            arrays.add(jsonObject);
                        }
                        jscallback.invoke(arrays);
                        return;
                    }
                } else{
                    // 构造上传请求
                    PutObjectRequest put = new PutObjectRequest(bucketName, "images/" + System.currentTimeMillis()+file.getName(), path);
                    // 异步上传
                    oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                          // Runs on an SDK thread; batchCount and batchFiles are shared with the other
                          // callbacks of the batch, so they are updated under the module's lock.
                          synchronized (ImagePickerModule.this) {
                            batchCount[0]++;
                            String objectKey = request.getObjectKey();
                            String bucketName = request.getBucketName();
                            // presignPublicObjectURL builds a plain public URL from bucket and
                            // key, without a signature.
                            String imgUrl =  client.presignPublicObjectURL(bucketName, objectKey);
                            Map<String,String> map = new HashMap<>();
                            // For .mp4 objects, the OSS video snapshot parameter makes the URL
                            // return the frame at 10000 ms, used as a cover, and the entry is
                            // typed video.
                            if(imgUrl.endsWith(".mp4")){
                                //视频截帧作为封面
                                imgUrl +="?x-oss-process=video/snapshot,t_10000,m_fast";
                                map.put("url",imgUrl);
                                map.put("type","video");
                            }else {
                                map.put("url",imgUrl);
                                map.put("type","img");
                            }
                            // Name is the object key here, whereas non-file entries use their
                            // original path as name.
                            map.put("name",objectKey);
                            batchFiles.add(map);
                            // The target counts non-file entries and successful uploads together:
                            // 1 URL plus 2 files counts 1 in the loop, then each success adds 1,
                            // and the second success reaches 3 and sends all three in completion
                            // order.
                            if(batchCount[0]==uploadBean.getFilePathList().size()){

                                JSONArray arrays = new JSONArray();
                                //确认数据
                                for(int j =0;j<batchFiles.size();j++){
                                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(batchFiles.get(j)));
                                    arrays.add(jsonObject);
                                }

                                jscallback.invoke(arrays);
                            }
                          }
                        }

                        // A failed upload never increments the batch's count, so the batch never
                        // completes; the next call starts a new batch.
                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            // 请求异常
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }

                        }
                    });
                }
            }
        }
    }
}
