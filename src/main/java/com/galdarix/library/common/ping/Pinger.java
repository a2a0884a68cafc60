/*
 * Runs the system ping command against each configured address in parallel child processes, parses
 * their text output into PingResult objects, and reports progress, results or errors through a
 * PingCallback. A Builder fixes counts, packet length, interval and timeout. start runs runPings
 * on an AsyncExecutor whose background step also starts the progress timer, and whose post-execute
 * step delivers the outcome. The callback field doubles as the running flag: start sets it, stop
 * or completion clears it through takeCallback, and the read loop aborts once it is gone.
 */
package com.galdarix.library.common.ping;

import android.text.TextUtils;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Pinger {
    private List<String> urls;
    private int pingCount;
    private int pingLength;
    private long interval;
    private long timeout;
    private boolean progressEnabled;

    /**
     * Fraction answered for the slowest target, written by the read loop and read by the timer's
     * reports.
     */
    private double progress = 0;
    private Timer timer;
    private AsyncExecutor asyncTask;
    private PingCallback callback;
    /**
     * Defaults: 100 packets of 64 bytes, sent 500 ms apart, each waiting up to 1000 ms; progress
     * is reported every 1000 ms.
     */
    private static final int DEFAULT_PING_COUNT = 100;
    private static final int DEFAULT_PING_LENGTH = 64;
    private static final long INTERVAL = 500;
    private static final long TIMEOUT = 1000;
    private static final long TIMER_PERIOD_MS = 1000;

    public static class Builder {
        private List<String> urls = null;
        private int pingCount = DEFAULT_PING_COUNT;
        private int pingLength = DEFAULT_PING_LENGTH;
        private long interval = INTERVAL;
        private long timeout = TIMEOUT;
        private boolean enableProgress = true;

        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        /**
         * @param pingCount Ping packet count
         * @param pingPktsLength The length of each Ping packet (byte)
         * */
        public Builder setPacketSettings(int pingCount, int pingPktsLength) {
            this.pingCount = pingCount;
            this.pingLength = pingPktsLength;
            return this;
        }

        public Builder setEnableProgress(boolean dispatchProgress) {
            this.enableProgress = dispatchProgress;
            return this;
        }

        /**
         * @param interval The time interval between ping packet sending (ms)
         * */
        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * @param outTime Packet timeout (ms)
         * */
        public Builder setTimeout(long outTime) {
            this.timeout = outTime;
            return this;
        }

        /**
         * The url list is stored by reference; a null or empty list is accepted here and makes the
         * run fail with code -1.
         */
        public Pinger build() {
            Pinger client = new Pinger();
            client.pingCount = this.pingCount;
            client.pingLength = this.pingLength;
            client.interval = this.interval;
            client.timeout = this.timeout;
            client.urls = this.urls;
            client.progressEnabled = this.enableProgress;
            return client;
        }
    }

    public interface PingCallback {
        void onProgress(double progress);
        void onError(String errMsg);
        void onResult(List<PingResult> result);
    }

    private Pinger() {
    }

    /**
     * Does nothing when progress is disabled; otherwise any earlier timer is cancelled first so
     * only one reports, and the first tick fires at once.
     */
    private void scheduleTimer(TimerTask timerTask) {
        if (progressEnabled) {
            cancelTimer();
            timer = new Timer();
            timer.schedule(timerTask, 0, TIMER_PERIOD_MS);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A second start while a run is active only sends 'in ping' to the new callback; the current
     * run and its callback are untouched.
     */
    public void start(PingCallback callback) {

        if (isRunning()) {
            notifyError(callback, "in ping");
            return;
        }

        setCallback(callback);
        asyncTask = new AsyncExecutor<Void, Void, PingResultHolder<List<PingResult>>>() {
            @Override
            protected PingResultHolder<List<PingResult>> doInBackground(Void... voids) {
                // Reset before the timer starts so the first tick does not report the previous
                // run's final value.
                progress = 0;
                scheduleTimer(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isRunning()) {
                            cancelTimer();
                        }
                        PingCallback cb = takeCallback(false);
                        if (cb == null) {
                            cancelTimer();
                        } else {
                            postProgress(cb);
                        }
                    }
                });
                return runPings();
            }

            @Override
            protected void onPostExecute(PingResultHolder<List<PingResult>> res) {
                // Clearing here ends the running state; if stop already cleared it, nothing is
                // delivered, so the caller sees only the stop error.
                PingCallback callback = takeCallback(true);
                if (callback != null && res != null) {
                    if (res.getCode() == 0) {
                        notifyResult(callback, res.getData());
                    } else {
                        notifyError(callback, "ping fail");
                    }
                }
            }
        }.execute();
    }

    /**
     * Cancels the task with interruption and sends the message to the callback being cleared; with
     * no run active the callback is null and nothing is sent. The read loop sees the cleared
     * callback on its next pass and aborts.
     */
    public void stop(String message) {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        PingCallback callback = takeCallback(true);
        notifyError(callback, message == null ? "ping stop" : message);
    }

    public boolean isRunning() {
        return takeCallback(false) != null;
    }

    /**
     * Synchronized so read-and-clear is one step: when stop and completion race, only one of them
     * obtains the callback and delivers to it.
     */
    synchronized private PingCallback takeCallback(boolean clear) {
        PingCallback callback = this.callback;
        if (clear) {
            this.setCallback(null);
        }
        return callback;
    }

    synchronized private void setCallback(PingCallback callback) {
        this.callback = callback;
    }

    private void setProgress(double progress) {
        this.progress = progress;
    }

    private class PingProcess {
        Process process;
        InputStream inputStream;
        BufferedReader reader;
        StringBuffer output;
        PingResult result;
    }

    /**
     * If exec throws, the exception is only logged and the returned object keeps null streams; the
     * first readLine in runPings then throws, ending the run with code -1.
     */
    private PingProcess createPingProcess(String url) {
        PingProcess processTemp = new PingProcess();
        try {
            // English symbols keep the decimal point a dot in any locale. With the defaults the
            // command is 'ping -c 100 -s 56 -i 0.5 -W 1 host'; the timeout uses integer seconds,
            // so 1500 ms becomes -W 1.
            DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            //-s packet package size    -c count of packet   -i Interval between packets (s)   -W Packet timeout (s)
            String cmd = String.format(Locale.ENGLISH, "ping -c %d -s %d -i %s -W %d %s", this.pingCount, this.pingLength - 8,
                    df.format(interval / 1000.0), this.timeout / 1000, url);
            //pingLength - 8 because the ICMP header is 8 bytes long.
            uSDKLogger.d(cmd);

            processTemp.process = Runtime.getRuntime().exec(cmd);
            processTemp.inputStream = processTemp.process.getInputStream();
            processTemp.reader = new BufferedReader(new InputStreamReader(processTemp.inputStream));
            processTemp.output = new StringBuffer();

        } catch (Exception e) {
            uSDKLogger.w("getPingMaterial getExcp %s", e);
        }
        return processTemp;
    }

    /**
     * All processes start before any output is read, so targets are pinged concurrently. Each pass
     * reads one line per reader, and readLine blocks, so a pass waits on the slowest target. The
     * code stays -1 unless a pass finds every stream at its end.
     */
    private PingResultHolder<List<PingResult>> runPings() {

        PingResultHolder<List<PingResult>> holder = new PingResultHolder<>();
        holder.setCode(-1);

        // Null or empty url list: no processes, no data, code -1, which onPostExecute reports as
        // 'ping fail'.
        if (CollectionUtil.isNullOrEmpty(this.urls)) {
            holder.setData(null);
            holder.setCode(-1);
            return holder;
        }

        List<PingProcess> processTempList = new ArrayList<>();

        try {
            //Prepare parameters
            for (String url : this.urls) {

                //Generating ping results
                PingResult ping = new PingResult();
                ping.setUrl(url);
                ping.setPacketLength(this.pingLength);

                //Create a ping process
                PingProcess processTemp = createPingProcess(url);
                if (processTemp == null) {
                    throw new PingAbortException();
                }
                processTempList.add(processTemp);
                processTemp.result = ping;
            }

            double progressTemp = 0;

            //Number of finished ping processes
            int count;

            //Loop reading the results of ping
            do {
                // Counts readers already at end of stream in this pass; a finished reader keeps
                // returning null, so the loop exits once the count reaches the list size.
                count = 0;
                //The lowest progress
                double progressMin = 1;

                for (PingProcess processTemp : processTempList) {
                    //Read a line
                    String readLine = processTemp.reader.readLine();
                    if (readLine != null) {
                        //Receive a line of content
                        processTemp.output.append(readLine).append("\n");
                        //Analysis, the results into the corresponding ping.
                        parsePingLine(readLine, processTemp.result);
                    } else {
                        count++;
                    }

                    //Travel all the processes, looking for the lowest progress
                    double progress = processTemp.result.getSequenceNumber2Result().size() / (double) this.pingCount;
                    if (progressMin > progress) {
                        progressMin = progress;
                    }
                }

                // Here progress is the field, compared with the value this loop last stored; it
                // falls below that only if another writer reset it, such as a new run's start, and
                // this loop then aborts as a stopped one does.
                if (!isRunning() || progressTemp > progress) {
                    //ping task is stopped
                    throw new PingAbortException();
                }
                progressTemp = progressMin;
                //Progress of notification
                setProgress(progressMin);

            } while (count != processTempList.size());
            holder.setCode(0);
        } catch (Exception e) {
            uSDKLogger.w("tryPingWithUrls get Excp %s", e);
        } finally {

            // Runs on every exit, so processes still running after an abort or exception are
            // destroyed.
            for (PingProcess processTemp : processTempList) {
                try {
                    if (processTemp.reader != null) {
                        processTemp.reader.close();
                    }
                    if (processTemp.inputStream != null) {
                        processTemp.inputStream.close();
                    }
                } catch (IOException e) {
                    uSDKLogger.w("close onePing stream get Excp %s", e);
                }

                if (processTemp.process != null) {
                    processTemp.process.destroy();
                }
            }
        }

        //Cleaning up and returning parameters
        List<PingResult> resultArrays = new ArrayList<>();
        // Results are collected even after a failure, but onPostExecute only passes them on when
        // the code is 0.
        for (PingProcess processTemp : processTempList) {
            resultArrays.add(processTemp.result);
            uSDKLogger.d("ping result:" + processTemp.output);
        }
        holder.setData(resultArrays);

        return holder;
    }

    private class PingAbortException extends Exception {
    }

    /**
     * 自定义返回数据类
     */
    public class PingResultHolder<R> {
        private R data;
        private int code;

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        public R getData() {
            return data;
        }

        public void setData(R data) {
            this.data = data;
        }
    }

    /**
     * Handles three line forms. 'icmp_seq=3 ttl=57 time=12.4 ms' stores 12.4 under key 3; '10
     * packets transmitted, 9 received, 10% packet loss' sets 10, 9 and 0.1; 'rtt min/avg/max/mdev
     * = 10.1/12.3/15.0/1.2 ms' sets fastest 10.1, average 12.3, slowest 15.0. A reply line without
     * 'time=' yields an empty string that fails to parse, so it is logged and not counted toward
     * progress.
     */
    private void parsePingLine(String strTemp, PingResult ping) {
        if (!TextUtils.isEmpty(strTemp)) {
            try {
                if (strTemp.contains("icmp_seq")) {
                    //Analytical data;
                    SinglePingResult singlePingResult = new SinglePingResult();
                    singlePingResult.setReceiveTime(System.currentTimeMillis());
                    singlePingResult.setTimeUse(Double.valueOf(extractBetween("time=", " ms", strTemp)));
                    ping.getSequenceNumber2Result().put(Integer.valueOf(extractBetween("icmp_seq=", " ttl", strTemp)), singlePingResult);
                } else if (strTemp.contains("received")) {
                    ping.setSendCount(Integer.valueOf(strTemp.substring(0, strTemp.indexOf(" packets transmitted"))));
                    ping.setReceiveCount(Integer.valueOf(extractBetween("transmitted, ", " received", strTemp)));
                    ping.setPacketLossRate(Double.valueOf(extractBetween("received, ", "% packet loss", strTemp)) / 100d);
                } else if (strTemp.contains("rtt min/avg/max")) {
                    String[] costInfo = extractBetween("min/avg/max/mdev = ", " ms", strTemp).split("/");
                    ping.setSlowestTimeCost(Double.valueOf(costInfo[2]));
                    ping.setAverageTimeCost(Double.valueOf(costInfo[1]));
                    ping.setFastestTimeCost(Double.valueOf(costInfo[0]));
                }
            } catch (Exception e) {
                uSDKLogger.e("parsePingResult fail !!! srcStr = %s, exp = %s", strTemp, e);
            }
        }
    }

    /**
     * Returns the text between the first occurrence of start and the first of end, or an empty
     * string when either is missing; if end comes before start, substring throws and the caller's
     * catch logs it.
     */
    private String extractBetween(String start, String end, String sources) {
        if (TextUtils.isEmpty(sources)) {
            return "";
        } else if (sources.contains(start) && sources.contains(end)) {
            return sources.substring(sources.indexOf(start) + start.length(), sources.indexOf(end));
        } else {
            return "";
        }
    }

    /**
     * The argument is only a null check; reportProgress rereads the field, so a tick racing with
     * stop reports nothing.
     */
    private void postProgress(final PingCallback callback) {
        if (callback != null) {
            TaskExecutor.getInstance().execute(this::reportProgress);
        }
    }

    private void reportProgress() {
        PingCallback cb = this.callback;
        if (cb != null) {
            cb.onProgress(this.progress);
        }
    }

    /**
     * A null callback is ignored; delivery happens on a TaskExecutor thread, not the caller's.
     */
    private void notifyResult(final PingCallback callback, final List<PingResult> pingResults) {
        if (callback != null) {
            TaskExecutor.getInstance().execute(() -> deliverResult(callback, pingResults));
        }
    }

    private static void deliverResult(PingCallback callback, List pingResults) {
        callback.onResult(pingResults);
    }

    private void notifyError(final PingCallback callback, final String err) {
        if (callback != null) {
            TaskExecutor.getInstance().execute(() -> deliverError(callback, err));
        }
    }

    private static void deliverError(PingCallback callback, String err) {
        callback.onError(err);
    }
}
