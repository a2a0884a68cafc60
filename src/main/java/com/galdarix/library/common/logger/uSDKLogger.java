/*
 * Formats and writes Android log lines under one tag, filtered by a minimum level kept in static
 * fields that init, setLogLevel and setVersion set. Each public level method passes to log, which
 * checks whether the module strings are format templates and, if they are, turns them into a
 * template and its arguments. writeLog then adds a prefix of thread name, model, version, level
 * letter, any modules, and the caller's file and line. If formatting fails, fixIllegalFormatter
 * keeps the prefix and prints the raw template with its arguments.
 */
package com.galdarix.library.common.logger;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galdarix.library.common.util.ReflectionUtil;

import java.util.regex.Pattern;

/**
 * 集中式日志管理类
 * logger.d("(模块[%s])日志内容[%s]","w","测试");
 * logger.i("(模块[%s][%s])日志内容[%s]","w","y","测试");
 * logger.i("%s","测试");
 */
public class uSDKLogger {

    /**
     * Logging level: Debugging
     */
    public static final int DEBUG = 1;
    /**
     * Logging level: Information
     */
    public static final int INFO = 2;
    /**
     * Logging level: Warnings
     */
    public static final int WARNING = 4;
    /**
     * Logging level: Errors
     */
    public static final int ERROR = 8;
    /**
     * Logging level: no logging
     */
    public static final int NONE = 16;

    /**
     * Every line goes out under this single Android tag, so the level and the modules are carried
     * inside the message text.
     */
    private static final String TAG_MAIN = "uSDK";

    /**
     * Sentinel that tells convert2variableArgs not to insert a sub-module argument; a real
     * sub-module equal to this string is dropped the same way.
     */
    private static final String DEFAULT_SUB_MODULE = "##";

    /**
     * Maps each level constant to the one-letter marker in the prefix, so WARNING becomes "W".
     */
    private static final SparseArray<String> LEVEL_NAME = new SparseArray<>(5);

    /**
     * Matches a whole string that contains % followed by one of these conversion letters, so
     * "(模块[%s])" matches and "w" does not.
     */
    private static final String PLACEHOLDER_REGEX = "^.*%[acdefsixop].*$";

    private static final Pattern HOLDER_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);

    /**
     * Until init or setLogLevel runs this is 0, so every level passes. NONE (16) is above ERROR
     * (8), so setting it stops all output.
     */
    private static int sLevel;

    /**
     * Printed in the prefix as model_version; a value that was never set formats as "null".
     */
    private static String sModel;

    private static String sVersion;

    static {
        LEVEL_NAME.put(DEBUG, "D");
        LEVEL_NAME.put(INFO, "I");
        LEVEL_NAME.put(WARNING, "W");
        LEVEL_NAME.put(ERROR, "E");
        LEVEL_NAME.put(NONE, "N");
    }

    private uSDKLogger() {
    }

    /**
     * 初始化logger框架
     *
     * @param model   模块[工程名_设备型号]
     *                eg.uSDK
     * @param level   日志级别
     */
    public static void init(String model, int level, String version) {
        sModel = model;
        sLevel = level;
        sVersion = version;
    }

    /**
     * 设置输出日志级别
     *
     * @param level 级别，值可传入：{@linkplain #DEBUG},{@linkplain #INFO},{@linkplain #WARNING},{@linkplain #ERROR},{@linkplain #NONE}
     */
    public static void setLogLevel(int level) {
        sLevel = level;
    }

    /**
     * 设置版本信息
     */
    public static void setVersion(String version) {
        sVersion = version;
    }

    /**
     * 输出debug日志
     */
    public static void d(String mainModule, String subModule, String msg, Object... args) {
        // A call with three or more String arguments resolves to this overload rather than
        // d(String, Object...), because this is the more specific varargs method. So
        // d("(模块[%s])日志内容[%s]", "w", "测试") arrives here with the template in mainModule.
        log(DEBUG, mainModule, subModule, msg, args);
    }

    /**
     * 输出debug日志
     */
    public static void d(String msg, Object... args) {
        // Empty module strings never match the placeholder pattern, so log passes msg and args
        // straight to writeLog.
        log(DEBUG, "", "", msg, args);
    }

    /**
     * 输出info日志
     */
    public static void i(String mainModule, String subModule, String msg, Object... args) {
        log(INFO, mainModule, subModule, msg, args);
    }

    /**
     * 输出info日志
     */
    public static void i(String msg, Object... args) {
        log(INFO, "", "", msg, args);
    }

    /**
     * 输出warning日志
     */
    public static void w(String mainModule, String subModule, String msg, Object... args) {
        log(WARNING, mainModule, subModule, msg, args);
    }

    /**
     * 输出warning日志
     */
    public static void w(String msg, Object... args) {
        log(WARNING, "", "", msg, args);
    }

    /**
     * 输出error日志
     */
    public static void e(String mainModule, String subModule, String msg, Object... args) {
        log(ERROR, mainModule, subModule, msg, args);
    }

    /**
     * 输出error日志
     */
    public static void e(String msg, Object... args) {
        log(ERROR, "", "", msg, args);
    }

    /**
     * 输出error日志
     */
    public static void e(String msg, Throwable t) {
        // t is the only argument. At ERROR level, writeLog replaces it with its stack-trace text.
        // Any placeholder already in msg leaves the format short, and the fixIllegalFormatter path
        // is taken.
        log(ERROR, "", "", msg.concat(" %s"), t);
    }

    /**
     * 输出error日志
     */
    public static void e(Throwable t) {
        // Skips the prefix and the caller lookup; Log.e prints the stack trace with an empty
        // message.
        if (sLevel <= ERROR) {
            Log.e(TAG_MAIN, "", t);
        }
    }

    /**
     * 根据模块中是否含有格式化占位符，重新排列参数后写入日志
     */
    private static void log(int level, String mainModule, String subModule, String msg, Object... args) {
        // Worked case: mainModule "(模块[%s])日志内容[%s]", subModule "w", msg "测试" takes the second
        // branch, giving template mainModule and arguments ["w", "测试"]. When both modules match,
        // they are joined into one template and msg fills its first placeholder.
        if (containsCommonPattern(mainModule) && containsCommonPattern(subModule)) {
            Object[] newArgs = convert2variableArgs(DEFAULT_SUB_MODULE, msg, args);
            writeLog(level, "", "", mainModule + subModule, newArgs);
        } else if (containsCommonPattern(mainModule)) {
            Object[] newArgs = convert2variableArgs(subModule, msg, args);
            writeLog(level, "", "", mainModule, newArgs);
        } else if (containsCommonPattern(subModule)) {
            Object[] newArgs = convert2variableArgs(DEFAULT_SUB_MODULE, msg, args);
            // mainModule stays as a plain module tag in the prefix, and subModule becomes the
            // template with msg as its first argument.
            writeLog(level, mainModule, "", subModule, newArgs);
        } else {
            writeLog(level, mainModule, subModule, msg, args);
        }
    }

    /**
     * 将本体内容和参数重新排列，将子模块放在本体内容之前，与其它参数一同填充
     *
     * @param subModule 子模块
     * @param msg       本体内容
     * @param args      本体内容关联的参数
     * @return 重新排列的参数
     */
    private static Object[] convert2variableArgs(String subModule, String msg, Object[] args) {
        // The sentinel adds only msg; a real sub-module adds itself plus msg. For example,
        // subModule "w", msg "测试" and no args give ["w", "测试"].
        final int extParamCount = DEFAULT_SUB_MODULE.equals(subModule) ? 1 : 2;
        int len = (args != null ? args.length : 0) + extParamCount;
        Object[] newArgs = new Object[len];
        int index = 0;
        if (!DEFAULT_SUB_MODULE.equals(subModule)) {
            newArgs[index++] = subModule;
        }
        newArgs[index++] = msg;
        if (args != null && args.length > 0) {
            System.arraycopy(args, 0, newArgs, index, args.length);
        }
        return newArgs;
    }

    /**
     * 通过正则判断内容中是否包含格式化占位符
     *
     * @param content 被检测的内容
     * @return <p>true，存在</p>
     * <p>false，不存在</p>
     */
    private static boolean containsCommonPattern(String content) {
        // Null or empty content is never treated as a template.
        return !TextUtils.isEmpty(content) && HOLDER_PATTERN.matcher(content).matches();
    }

    /**
     * 写入日志
     */
    private static void writeLog(int level, String mainModule, String subModule, String msg, Object[] args) {
        // Only levels at or above sLevel are written.
        if (sLevel <= level) {
            StackTraceElement stackTraceElement = callerStackTraceElement();

            // When no caller frame is found, a verbose note is written instead of the message.
            if (stackTraceElement == null) {
                Log.v(TAG_MAIN, "StackTraceElement is null");
                return;
            }


            // Slots: four prefix values, file and line, then either all args or one slot for msg,
            // plus one for each non-empty module. The constant 8 leaves two trailing null slots,
            // which String.format ignores as surplus arguments.
            int len = (args != null && args.length > 0 ? args.length : 1) + 8;
            len += TextUtils.isEmpty(mainModule) ? 0 : 1;
            len += TextUtils.isEmpty(subModule) ? 0 : 1;
            Object[] param = new Object[len];
            int index = 0;

            StringBuilder marker = new StringBuilder("[%s][%s_%s][%s]");
            //线程名称
            param[index++] = Thread.currentThread().getName();
            //模块名称
            param[index++] = sModel;
            //版本信息
            param[index++] = sVersion;
            //日志等级
            param[index++] = LEVEL_NAME.get(level);

            if (!TextUtils.isEmpty(mainModule)) {
                marker.append("[%s]");
                param[index++] = mainModule;
            }

            if (!TextUtils.isEmpty(subModule)) {
                marker.append("[%s]");
                param[index++] = subModule;
            }

            // fixIllegalFormatter relies on this being the first "[%s:%s]" in the template when it
            // splits the prefix from the message.
            marker.append("[%s:%s]");
            //文件名称
            param[index++] = stackTraceElement.getFileName();
            //行号
            param[index++] = stackTraceElement.getLineNumber();


            // With arguments, msg becomes part of the template so its placeholders consume them.
            // Without arguments, msg is passed as a %s argument, so a stray % in it is printed
            // literally instead of being parsed.
            if (args != null && args.length > 0) {
                System.arraycopy(args, 0, param, index, args.length);
                marker.append('[').append(msg).append(']');
            } else {
                param[index++] = msg;
                marker.append("[%s]");
            }


            //如果级别为Warning以上，那么则需要判断是否有异常
            if (level == WARNING || level == ERROR) {
                // Throwable slots are replaced in place with the ReflectionUtil.stackTraceToString
                // text. At DEBUG and INFO, a Throwable prints through %s as its toString only.
                convertException(param);
            }

            String message;
            try {
                // Any formatting exception, such as a missing argument or a conversion that does
                // not fit its argument, goes to fixIllegalFormatter so the line is still written.
                message = String.format(marker.toString(), param);
            } catch (Exception e) {
                message = fixIllegalFormatter(marker.toString(), param, args);
            }

            switch (level) {
                case DEBUG:
                    Log.d(TAG_MAIN, message);
                    break;
                case INFO:
                    Log.i(TAG_MAIN, message);
                    break;
                case WARNING:
                    Log.w(TAG_MAIN, message);
                    break;
                case ERROR:
                    Log.e(TAG_MAIN, message);
                    break;
            }
        }
    }

    /**
     * 将throwable 转换为 String
     *
     * @param params 参数
     */
    private static void convertException(Object[] params) {
        for (int i = params.length - 1; i >= 0; i--) {
            Object param = params[i];
            if (param instanceof Throwable) {
                params[i] = ReflectionUtil.stackTraceToString((Throwable) param);
            }
        }
    }

    /**
     * 当发生非法格式化或遗漏参数的异常情况时，
     * 告知异常原因，并输出参数
     *
     * @param msg   发生异常的格式化信息
     * @param param 带有额外参数的参数列表
     * @param args  正常参数
     * @return 新的信息
     */
    private static String fixIllegalFormatter(String msg, Object[] param, Object[] args) {
        // Takes param minus as many slots as there are caller arguments. This is still at least
        // every value the prefix template uses; the extras are ignored by String.format.
        int len = param.length - (args != null && args.length > 0 ? args.length : 0);
        Object[] originParam = new Object[len];
        System.arraycopy(param, 0, originParam, 0, len);
        // Cut point just after the file:line marker. For example, "[%s][%s_%s][%s][%s:%s][value
        // %d]" splits into the prefix and "[value %d]", whose outer brackets the substring bounds
        // below strip.
        int start = msg.indexOf("[%s:%s]") + "[%s:%s]".length();
        String originFormatString = msg.substring(0, start);
        String originMessage = String.format(originFormatString, originParam);
        String errorFormatString = msg.substring(start + 1, msg.length() - 1);
        StringBuilder sb = new StringBuilder(errorFormatString);
        sb.append(" -- origin args is");
        // With args ["x"], this appends " -- origin args is $0 = x", so the line reads
        // "...[A.java:42]value %d -- origin args is $0 = x".
        for (int i = 0; args != null && i < args.length; i++) {
            sb.append(" $").append(i).append(" = ").append(args[i]);
        }
        return originMessage + sb.toString();
    }

    /**
     * 获取堆栈信息
     *
     * @return StackTraceElement 返回null，表示未获取到
     */
    private static StackTraceElement callerStackTraceElement() {
        // getStackTrace lists the innermost frame first. So the last frame of this class is the
        // public method that was called, and the next frame is its caller. A class that wraps this
        // logger is reported instead of its own caller.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = null;
        String thisClassName = uSDKLogger.class.getName();
        int index = -1;
        for (int i = 0; i < stacks.length; i++) {
            StackTraceElement traceElement = stacks[i];
            if (traceElement.getClassName().equals(thisClassName)) {
                index = i;
            }
        }
        // Null when no frame belongs to this class or none follows it.
        if (index != -1 && (index + 1) < stacks.length) {
            stackTraceElement = stacks[index + 1];
        }

        return stackTraceElement;
    }

}
