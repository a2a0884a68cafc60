/*
 * Exposes a Weex method that turns a JSON array into up to three linked wheel lists, shows an
 * options picker over them, and reports the chosen texts and indexes once through a JS callback.
 * resultPicker builds the picker with its select handler and parses the array, then
 * setPickerDataSource fills three parallel option lists and hands them to the view, with
 * addBlankRow padding the lower levels so a level-1 index can have a matching row. The select
 * handler reads back the same lists, so they must not change while the picker is shown. Dismissing
 * without a prior selection sends a cancel entry.
 */
package com.dorvolin.ltyx.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.ParseManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据结构： 一个Componnet  -- 多个RowArray
 *
 */

@WeexModule(name = "ASPicker")
public class ASPickerModule extends WXModule {

  /**
   * Recreated on each resultPicker call together with its select handler.
   */
  private OptionsPickerBuilder pickerBuilder;

  static final String TITLE_TEXT = "titleText";
  static final String DONE_TEXT = "doneText";
  static final String CANCEL_TEXT = "cancelText";
  static final String TITLE_TEXT_COLOR = "titleTextColor";
  static final String DONE_TEXT_COLOR = "doneTextColor";
  static final String CANCEL_TEXT_COLOR = "cancelTextColor";
  static final String CENTER_TEXT_COLOR = "centerTextColor";

  static final String WHEEL_BG_COLOR = "wheelBgColor";
  static final String TITLE_BG_COLOR = "titleBgColor";

  static final String DONE_CANCEL_SIZE = "doneCancelSize";
  static final String TITLE_SIZE = "titleSize";
  static final String CONTENT_SIZE = "contentSize";

  static final String CANCEL_ENABLE = "cancelEnabel";

  static final String IS_CENTER_LABEL = "isCenterLable";

  static final String OUT_TEXT_COLOR = "outTextColor";
  static final String DIVIDER_COLOR = "dividerColor";

  static final String SHADE_BG_COLOR = "shadeBgColor";

  static final String LINE_SPACING_MULTIPLIER = "lineSpacingMultiplier";

  static final String DATA_SOURCE = "dataSource";
  static final String DEFAULT_SELECTED = "defaultSelected";
  static final String NUMBER_OF_COMPONENTS = "numberOfComponents";
  static final String DIVIDER_TYPE = "dividerType";

  static final String IS_CYCLIC = "isCyclic";

  private static final String REACT_CLASS = "RNKitASDataPicker";
  private static final String ERROR_NO_ACTIVITY = "E_NO_ACTIVITY";
  /**
   * Callback of the latest call; replaced by each new call and cleared after its first report.
   */
  private JSCallback mCallback;

  /**
   * Three parallel lists: options2Items.get(i) holds the level-2 row for options1Items.get(i), and
   * options3Items.get(i).get(j) the level-3 row for that row's item j; the select handler indexes
   * them by wheel position, so rows must stay aligned.
   */
  private ArrayList<String> options1Items = new ArrayList<>();
  private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
  private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

  /**
   * Reset to empty on every call; only optionStr1 is read, when setPickerDataSource matches a
   * plain string entry against it.
   */
  private String optionStr3;
  private String optionStr2;
  private String optionStr1;

  /**
   * Starting wheel positions passed to setSelectOptions; the fields keep their values between
   * calls, and only option1 is assigned, in setPickerDataSource.
   */
  private int option1;
  private int option2;
  private int option3;


  private Bundle args;

  /**
   * Entry point called from JavaScript; args is a JSON array string describing up to three levels
   * of options.
   */
  @JSMethod
  public void resultPicker(String args, String selecteds, @Nullable JSCallback callback) {
    mCallback = callback;

    pickerBuilder = new OptionsPickerBuilder(mWXSDKInstance.getUIContext(), new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int options2, int options3, View v) {

        HashMap<String, Object> parma = new HashMap<>();
        parma.put("type", "done");

        // Builds the chosen texts and their indexes level by level, reporting a level only when
        // its list is non-empty; for example with data [{"P":["c1","c2"]}], choosing c2 gives
        // selectedData [P, c2] and selectedIndex [0, 1].
        ArrayList selectedData = new ArrayList();
        ArrayList selectIndex = new ArrayList();
        selectedData.add(options1Items.get(options1));
        selectIndex.add(options1);
        if(options2Items.size() > 0){
          ArrayList list2 = options2Items.get(options1);
          if( list2.size() > 0 ){
            selectedData.add(list2.get(options2));
          }else {
            selectedData.add("");
          }

          selectIndex.add(options2);
        }

        if(options3Items.size() > 0){
          // Assumes options3Items is indexed in step with options1Items.
          ArrayList value3 = options3Items.get(options1).get(options2);
          if( value3.size() > 0 ){
            selectedData.add(value3.get(options3));
          }else {
            selectedData.add("");
          }
          selectIndex.add(options3);
        }

        System.out.println("selectedData:  "+selectedData + "  selectIndex: " + selectIndex + "  ++++");

        parma.put("selectedData", selectedData);
        parma.put("selectedIndex", selectIndex);

        ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
        dataList.add(parma);
        if(mCallback != null){
          mCallback.invoke(dataList);
        }

        // Single-use: a dismiss that follows finds no callback and sends nothing.
        mCallback = null;
      }
    });



    ParseManager mParseManager = ManagerFactory.getManagerService(ParseManager.class);
    // setPickerDataSource recognises elements only as String or fastjson JSONObject; other element
    // types add nothing.
    ArrayList<Object> dataSource = mParseManager.parseObject(args, ArrayList.class);

    optionStr3 = "";
    optionStr2 = "";
    optionStr1 = "";

    // The view is built before the data is set because setPickerDataSource passes the lists to
    // this view.
    OptionsPickerView pvOptions = pickerBuilder.build();

    setPickerDataSource(dataSource, pvOptions);

    // Positions are applied after the lists are set, so they index into the new data.
    pvOptions.setSelectOptions(option1, option2, option3);
    // Dismissal without an earlier done report answers with a one-element list holding only type
    // cancel.
    pvOptions.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(Object o) {
        HashMap<String, Object> parma = new HashMap<>();
        parma.put("type", "cancel");
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
        dataList.add(parma);

        if(mCallback != null){
          mCallback.invoke(dataList);
        }

        mCallback = null;
      }
    });

    pvOptions.show();

  }


  /**
   * Clears and refills the three lists from the parsed array, then hands them to the view, passing
   * null for any level left empty; hasLevel2 and hasLevel3 record whether any entry really has
   * deeper levels, and padding from addBlankRow alone does not set them.
   */
  private void setPickerDataSource(ArrayList<Object> dataSource, OptionsPickerView pvOptions){
    options1Items.clear();
    options2Items.clear();
    options3Items.clear();
    boolean hasLevel2 = false;
    boolean hasLevel3 = false;

    for (int i=0; i<dataSource.size(); i++){ //遍历省份
      Object data = dataSource.get(i);
      // A plain string is a level-1 item with no children; for example ["A","B"] pads both lower
      // levels, but since neither flag is set they are cleared at the end and only level 1 reaches
      // the view.
      if(data instanceof String){
        String province = (String) dataSource.get(i);//添加省份
        if(province.equals(optionStr1)){
          option1 = i;
        }
        options1Items.add(province);
        addBlankRow();
      }else if (data instanceof JSONObject){

        // Each key of an object becomes its own level-1 item, so one object with two keys adds two
        // items; its value decides the lower levels.
        JSONObject provinceJson = (JSONObject) dataSource.get(i); //省份名

        for (Map.Entry<String,Object> entry: provinceJson.entrySet()){
          options1Items.add(entry.getKey());
          Object object = entry.getValue();
          if(object instanceof JSONArray){

            JSONArray cityJson = (JSONArray)entry.getValue();

            if(cityJson.size() > 0){
              Object object1 = cityJson.get(0);
              // An array of strings gives level-2 items, each with a single blank level-3 row, and
              // sets only hasLevel2.
              if(object1 instanceof String){
                ArrayList options2 = new ArrayList();
                ArrayList options3 = new ArrayList();
                for (int k=0; k< cityJson.size(); k++){
                  options2.add((String)cityJson.get(k));
                  ArrayList<String> blank3 = new ArrayList<>();
                  blank3.add("");
                  options3.add(blank3);
                }
                options2Items.add(options2);
                options3Items.add(options3);
                hasLevel2 = true;
              }else if(object1 instanceof JSONObject){
                // An array of objects maps each key to a level-2 item and its array value to that
                // item's level-3 row; every element must be an object and every value an array, or
                // the casts throw ClassCastException.
                ArrayList options2 = new ArrayList();
                ArrayList options3 = new ArrayList();
                for (int k=0; k< cityJson.size(); k++){
                  JSONObject cityObject = (JSONObject)cityJson.get(k);
                  for (Map.Entry<String, Object> entry2 : cityObject.entrySet()) {
                    options2.add(entry2.getKey());
                    JSONArray region = (JSONArray) entry2.getValue();
                    ArrayList thirdlevel = new ArrayList();
                    for (Object obj2 : region) {
                      thirdlevel.add(obj2);
                    }
                    options3.add(thirdlevel);
                  }
                }

                options3Items.add(options3);
                options2Items.add(options2);
                hasLevel2 = true;
                hasLevel3 = true;

              }
            }else{
              // An empty array pads both levels with a blank row yet marks them present, so levels
              // two and three are still passed to the view.
              addBlankRow();
              hasLevel2 = true;
              hasLevel3 = true;

            }

          }

        }

      }

    }


    // Drops padding from levels that no entry really used.
    if(!hasLevel3){
      options3Items.clear();
    }
    if(!hasLevel2){
      options2Items.clear();
    }
    pvOptions.setPicker(options1Items.isEmpty() ? null : options1Items, options2Items.isEmpty() ? null : options2Items, options3Items.isEmpty() ? null : options3Items);

  }

  /**
   * One "" row at levels two and three, so their indexes stay in step with level one.
   */
  private void addBlankRow(){
    ArrayList<String> blank = new ArrayList<>();
    blank.add("");
    options2Items.add(blank);
    ArrayList<ArrayList<String>> blankArr = new ArrayList<>();
    blankArr.add(blank);
    options3Items.add(blankArr);
  }


  /**
   * Applies display options to pickerBuilder and returns a Bundle holding only numberOfComponents;
   * each value is cast to String before parsing, so a JSON number rather than text throws
   * ClassCastException.
   */
  private Bundle createFragmentArguments(HashMap<String, Object> optionMap) {
    Bundle args = new Bundle();

    if(optionMap.get(TITLE_TEXT) != null){
      pickerBuilder.setTitleText((String)optionMap.get(TITLE_TEXT));
    }

    if(optionMap.get(TITLE_TEXT_COLOR) != null){
      // Colours and sizes go through Integer.parseInt, so they must be plain decimal integers;
      // text such as #FF0000 or 12.5 throws NumberFormatException.
      pickerBuilder.setTitleColor(Integer.parseInt((String)optionMap.get(TITLE_TEXT_COLOR)));
    }

    if(optionMap.get(DONE_TEXT) != null){
      pickerBuilder.setSubmitText((String)optionMap.get(DONE_TEXT));
    }

    if(optionMap.get(DONE_TEXT_COLOR) != null){
      pickerBuilder.setSubmitColor(Integer.parseInt((String)optionMap.get(DONE_TEXT_COLOR)));
    }

    if(optionMap.get(CANCEL_TEXT) != null){
      pickerBuilder.setCancelText((String)optionMap.get(CANCEL_TEXT));
    }

    if(optionMap.get(CANCEL_TEXT_COLOR) != null){
      pickerBuilder.setCancelColor(Integer.parseInt((String)optionMap.get(CANCEL_TEXT_COLOR)));
    }

    if(optionMap.get(WHEEL_BG_COLOR) != null){
      pickerBuilder.setBgColor(Integer.parseInt((String)optionMap.get(WHEEL_BG_COLOR)));
    }

    if(optionMap.get(TITLE_BG_COLOR) != null){
      pickerBuilder.setTitleBgColor(Integer.parseInt((String)optionMap.get(TITLE_BG_COLOR)));
    }

    if(optionMap.get(DONE_CANCEL_SIZE) != null){
      pickerBuilder.setSubCalSize(Integer.parseInt((String)optionMap.get(DONE_CANCEL_SIZE)));
    }

    if(optionMap.get(TITLE_SIZE) != null){
      pickerBuilder.setTitleSize(Integer.parseInt((String)optionMap.get(TITLE_SIZE)));
    }

    if(optionMap.get(CONTENT_SIZE) != null){
      pickerBuilder.setContentTextSize(Integer.parseInt((String)optionMap.get(CONTENT_SIZE)));
    }

    if(optionMap.get(CANCEL_ENABLE) != null){
      pickerBuilder.setOutSideCancelable(Boolean.parseBoolean((String)optionMap.get(CANCEL_ENABLE)));
    }

    if(optionMap.get(IS_CENTER_LABEL) != null){
      pickerBuilder.isCenterLabel(Boolean.parseBoolean((String)optionMap.get(IS_CENTER_LABEL)));
    }

    if(optionMap.get(OUT_TEXT_COLOR) != null){
      pickerBuilder.setTextColorOut(Integer.parseInt((String)optionMap.get(OUT_TEXT_COLOR)));
    }

    if(optionMap.get(CENTER_TEXT_COLOR) != null){
      pickerBuilder.setTextColorCenter(Integer.parseInt((String)optionMap.get(CENTER_TEXT_COLOR)));
    }

    if(optionMap.get(DIVIDER_COLOR) != null){
      pickerBuilder.setDividerColor(Integer.parseInt((String)optionMap.get(DIVIDER_COLOR)));
    }

    if(optionMap.get(SHADE_BG_COLOR) != null){
      pickerBuilder.setBackgroundId(Integer.parseInt((String)optionMap.get(SHADE_BG_COLOR)));
    }

    if(optionMap.get(LINE_SPACING_MULTIPLIER) != null){
      double lineSpcaing = Double.parseDouble((String)optionMap.get(LINE_SPACING_MULTIPLIER));
      pickerBuilder.setLineSpacingMultiplier((float)lineSpcaing);
    }

    if(optionMap.get(DIVIDER_TYPE) != null){
      // Only the exact strings fill or wrap change the divider type.
      if("fill".equals(optionMap.get(DIVIDER_TYPE))){
        pickerBuilder.setDividerType(WheelView.DividerType.FILL);
      }else if("wrap".equals(optionMap.get(DIVIDER_TYPE))){
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
      }
    }

    if(optionMap.get(NUMBER_OF_COMPONENTS) != null){
      args.putInt(NUMBER_OF_COMPONENTS, Integer.parseInt((String)optionMap.get(NUMBER_OF_COMPONENTS)));
    }

    if(optionMap.get(IS_CYCLIC) != null){
      // One isCyclic flag is applied to all three wheels.
      pickerBuilder.setCyclic(Boolean.parseBoolean((String)optionMap.get(IS_CYCLIC)), Boolean.parseBoolean((String)optionMap.get(IS_CYCLIC)), Boolean.parseBoolean((String)optionMap.get(IS_CYCLIC)));
    }

    return args;
  }

}
