/*
 * Exposes a Weex method that parses a JSON options string, configures a wheel time picker from it,
 * shows it, and reports the outcome once through a JS callback. showDateWithArgs creates the
 * picker builder first, then createFragmentArguments applies options to it and returns the label
 * texts, and getDatePickerType picks the visible wheels from the mode. Selecting sends a list
 * holding one map with type done and the formatted selectedDate; dismissing without a prior
 * selection sends type cancel. The pending callback lives in a field and is cleared after its
 * first use.
 */
package com.dorvolin.ltyx.modules;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.dranonex.framework.manager.ManagerFactory;
import com.dranonex.framework.manager.impl.ParseManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date base Android
 *
 */

@WeexModule(name = "DatePicker")


public class ASDatePicker extends WXModule {

  /**
   * Keys looked up in the parsed options map; each must match the caller's JSON key exactly as
   * spelled here, including cancelEnabel and isCenterLable.
   */
  static final String TITLE_TEXT = "titleText";
  static final String DATEPICKER_MODE = "datePickerMode";
  static final String DONE_TEXT = "doneText";
  static final String CANCEL_TEXT = "cancelText";
  static final String SELECTED_DATE = "selectedDate";
  static final String MINIMUM_DATE = "minimumDate";
  static final String MAXIMUM_DATE = "maximumDate";

  static final String YEAR_TEXT = "yearText";
  static final String MONTH_TEXT = "monthText";
  static final String DAY_TEXT = "dayText";
  static final String HOURS_TEXT = "hoursText";
  static final String MINUTES_TEXT = "minutesText";
  static final String SECONDS_TEXT = "secondsText";

  static final String TITLE_TEXT_COLOR = "titleTextColor";
  static final String DONE_TEXT_COLOR = "doneTextColor";
  static final String CANCEL_TEXT_COLOR = "cancelTextColor";
  static final String CENTER_TEXT_COLOR = "centerTextColor";
  static final String OUT_TEXT_COLOR = "outTextColor";
  static final String DIVIDER_COLOR = "dividerColor";
  static final String SHADE_BG_COLOR = "shadeBgColor";
  static final String CONTENT_SIZE = "contentSize";

  static final String WHEEL_BG_COLOR = "wheelBgColor";
  static final String TITLE_BG_COLOR = "titleBgColor";

  static final String DONE_CANCEL_SIZE = "doneCancelSize";
  static final String TITLE_SIZE = "titleSize";

  static final String CANCEL_ENABLE = "cancelEnabel";

  static final String IS_CENTER_LABEL = "isCenterLable";

  static final String LINE_SPACING_MULTIPLIER = "lineSpacingMultiplier";

  static final String DIVIDER_TYPE = "dividerType";

  static final String IS_CYCLIC = "isCyclic";

  /**
   * Callback of the latest showDateWithArgs call; a second call before the first picker closes
   * replaces it, so the first caller is never answered.
   */
  private JSCallback mCallback;

  /**
   * Rebuilt on every call; createFragmentArguments writes options straight into it, so it must be
   * assigned before that method runs.
   */
  private TimePickerBuilder pickerBuilder;

  /**
   * Entry point called from JavaScript; args is a JSON object string of options, and its mode key
   * chooses both which wheels show and how the chosen date is formatted.
   */
  @JSMethod
  public void showDateWithArgs(@Nullable final String args, @Nullable JSCallback listener){
    mCallback = listener;
    ParseManager mParseManager = ManagerFactory.getManagerService(ParseManager.class);
    final HashMap<String, Object> optionMap = mParseManager.parseObject(args, HashMap.class);

    // Any non-null mode value is turned into text, so a non-string value is compared by its string
    // form.
    final String datePickerMode = optionMap.get(DATEPICKER_MODE) == null ? null : optionMap.get(DATEPICKER_MODE)+"";

    pickerBuilder = new TimePickerBuilder(mWXSDKInstance.getUIContext(), new OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date, View v) {
        // An unknown mode shows all six wheels, as a null mode does, and answers as a null mode does.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        if(datePickerMode == null ){
          formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }else if(datePickerMode.equals("date")){
          formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }else if(datePickerMode.equals("time")){
          formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        }else if(datePickerMode.equals("datetime")){
          formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }

        // Output text is rendered in GMT+08, the zone also used when parsing selectedDate,
        // minimumDate and maximumDate.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        HashMap<String, String> parma = new HashMap<>();
        parma.put("type", "done");
        // For example, mode time yields text such as 08:30:00 and datetime yields text in
        // yyyy-MM-dd HH:mm:ss form; the caller receives a one-element list holding this map.
        parma.put("selectedDate", formatter.format(date));

        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        dataList.add(parma);

        if(mCallback != null){
          mCallback.invoke(dataList);
        }

        // Clearing the field makes each report single-use: once done is sent, a later dismiss of
        // the same picker finds no callback and sends nothing.
        mCallback = null;

      }
    });

    // Must follow the builder's creation, since it applies most options directly to pickerBuilder;
    // the returned bundle carries only the button and wheel label texts.
    Bundle arguments = createFragmentArguments(optionMap);

    // Labels go to the wheels in year, month, day, hour, minute, second order; an absent key
    // yields null from the bundle.
    pickerBuilder.setLabel(arguments.getString(YEAR_TEXT),
            arguments.getString(MONTH_TEXT),
            arguments.getString(DAY_TEXT),
            arguments.getString(HOURS_TEXT),
            arguments.getString(MINUTES_TEXT),
            arguments.getString(SECONDS_TEXT));

    pickerBuilder.setType(getDatePickerType(datePickerMode));


    TimePickerView pvTime = pickerBuilder.build();

    // Dismissal without an earlier done report answers the caller with a one-element list holding
    // only type cancel.
    pvTime.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(Object o) {

        HashMap<String, String> parma = new HashMap<>();
        parma.put("type", "cancel");
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        dataList.add(parma);

        if(mCallback != null){
          mCallback.invoke(dataList);
        }

        mCallback = null;
      }
    });

    pvTime.show();

  }

  /**
   * Maps the mode to six flags, one per wheel in year, month, day, hour, minute, second order; for
   * example time gives false, false, false, true, true, true, hiding the date wheels.
   */
  private boolean[] getDatePickerType(String mode){
    if(mode == null){
      return new boolean[]{ true, true, true, true, true, true};
    }

    if(mode.equals("time")){
      return new boolean[]{ false, false, false, true, true, true};
    }else if(mode.equals("date")){
      return new boolean[]{true, true, true, false, false, false };
    }else if (mode.equals("datetime")){
      return new boolean[]{true, true, true, true, true, true};
    }

    return new boolean[]{ true, true, true, true, true, true};
  }

  /**
   * Accepts a number given as text or as any numeric JSON value by printing it, parsing as a
   * double, then truncating through long to int: 16.0 becomes 16, 12.9 becomes 12, and 4294967295
   * becomes -1 because the int cast keeps the low 32 bits.
   */
  private static int parseIntOption(Object value) {
    return (int) (long) Double.parseDouble(value + "");
  }

  /**
   * Applies options to pickerBuilder as a side effect and returns a Bundle with only doneText,
   * cancelText and the six label texts; keys that are absent or null leave the builder's defaults.
   */
  private Bundle createFragmentArguments(HashMap<String, Object> optionMap) {
    Bundle args = new Bundle();
    Calendar minDate = null;
    Calendar maxDate = null;

    if(optionMap.get(TITLE_TEXT) != null){
      pickerBuilder.setTitleText(optionMap.get(TITLE_TEXT)+"");
    }

    if(optionMap.get(DONE_TEXT) != null){
      args.putString(DONE_TEXT, optionMap.get(DONE_TEXT)+"");
      pickerBuilder.setSubmitText(optionMap.get(DONE_TEXT)+"");
    }

    if(optionMap.get(CANCEL_TEXT) != null){
      args.putString(CANCEL_TEXT, optionMap.get(CANCEL_TEXT)+"");
      pickerBuilder.setCancelText(optionMap.get(CANCEL_TEXT)+"");
    }

    // selectedDate must use the full yyyy-MM-dd HH:mm:ss pattern read in GMT+08; a date-only
    // string fails to parse.
    if(optionMap.get(SELECTED_DATE) != null){
      try {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date tempDate = formatter.parse(optionMap.get(SELECTED_DATE)+"");

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        calendar.setTime(tempDate);
        pickerBuilder.setDate(calendar);
      } catch (ParseException e) {
        e.printStackTrace();
        // On a parse failure the picker starts at the current moment: setting year, month and day
        // back to their own values leaves the time of day unchanged.
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.set(year, month, day);

        pickerBuilder.setDate(mCalendar);
      }

    }

    // Bounds use the date-only pattern; since parse reads just a leading match, trailing text such
    // as a time is ignored, and a bound that fails to parse stays null.
    if(optionMap.get(MINIMUM_DATE) != null){
      try {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date tempDate = formatter.parse(optionMap.get(MINIMUM_DATE)+"");
        minDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        minDate.setTime(tempDate);
      } catch (ParseException e) {
        e.printStackTrace();
      }

    }

    if(optionMap.get(MAXIMUM_DATE) != null){
      try {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date tempDate = formatter.parse(optionMap.get(MAXIMUM_DATE)+"");
        maxDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        maxDate.setTime(tempDate);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    // Either bound may be null here, when its key is absent or its text failed to parse.
    pickerBuilder.setRangDate(minDate, maxDate);


    if(optionMap.get(YEAR_TEXT) != null){
      args.putString(YEAR_TEXT, optionMap.get(YEAR_TEXT)+"");
    }

    if(optionMap.get(MONTH_TEXT) != null){
      args.putString(MONTH_TEXT, optionMap.get(MONTH_TEXT)+"");
    }

    if(optionMap.get(DAY_TEXT) != null){
      args.putString(DAY_TEXT, optionMap.get(DAY_TEXT)+"");
    }

    if(optionMap.get(HOURS_TEXT) != null){
      args.putString(HOURS_TEXT, optionMap.get(HOURS_TEXT)+"");
    }

    if(optionMap.get(MINUTES_TEXT) != null){
      args.putString(MINUTES_TEXT, optionMap.get(MINUTES_TEXT)+"");
    }

    if(optionMap.get(SECONDS_TEXT) != null){
      args.putString(SECONDS_TEXT, optionMap.get(SECONDS_TEXT)+"");
    }

    if(optionMap.get(WHEEL_BG_COLOR) != null){
      // Colours and sizes must be decimal numbers; any other text throws
      // NumberFormatException out of the call.
      pickerBuilder.setBgColor(parseIntOption(optionMap.get(WHEEL_BG_COLOR)));
    }

    if(optionMap.get(TITLE_BG_COLOR) != null){
      pickerBuilder.setTitleBgColor(parseIntOption(optionMap.get(TITLE_BG_COLOR)));
    }

    if(optionMap.get(DONE_CANCEL_SIZE) != null){
      pickerBuilder.setSubCalSize(parseIntOption(optionMap.get(DONE_CANCEL_SIZE)));
    }

    if(optionMap.get(TITLE_SIZE) != null){
      pickerBuilder.setTitleSize(parseIntOption(optionMap.get(TITLE_SIZE)));
    }

    // Only the text true, in any letter case, enables a flag; every other value, including 1,
    // disables it.
    if(optionMap.get(CANCEL_ENABLE) != null){
      pickerBuilder.setOutSideCancelable(Boolean.parseBoolean(optionMap.get(CANCEL_ENABLE)+""));
    }

    if(optionMap.get(IS_CENTER_LABEL) != null){
      pickerBuilder.isCenterLabel(Boolean.parseBoolean(optionMap.get(IS_CENTER_LABEL)+""));
    }

    if(optionMap.get(LINE_SPACING_MULTIPLIER) != null){
      pickerBuilder.setLineSpacingMultiplier((float)Double.parseDouble(optionMap.get(LINE_SPACING_MULTIPLIER)+""));
    }

    if(optionMap.get(DIVIDER_TYPE) != null){
      // The raw map value is compared, so only the exact lowercase strings fill or wrap change the
      // divider; anything else keeps the builder's default.
      if("fill".equals(optionMap.get(DIVIDER_TYPE))){
        pickerBuilder.setDividerType(WheelView.DividerType.FILL);
      }else if("wrap".equals(optionMap.get(DIVIDER_TYPE))){
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
      }
    }

    if(optionMap.get(IS_CYCLIC) != null){
      pickerBuilder.isCyclic(Boolean.parseBoolean(optionMap.get(IS_CYCLIC)+ ""));
    }



    return args;
  }



}
