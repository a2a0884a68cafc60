/*
 * Wraps the common library's pinger behind types of its own. PingBuilder forwards each setting to
 * the library builder, and build returns a Pinger around the built client. ping starts that client
 * and relays progress and errors unchanged, converting each library PingResult into a
 * uSDKPingResult before passing the list on.
 */
package com.galdarix.uhome.usdk.support;

import com.galdarix.library.common.ping.PingResult;
import com.galdarix.library.common.ping.Pinger.Builder;
import com.galdarix.uhome.usdk.api.uSDKPingResult;

import java.util.ArrayList;
import java.util.List;

public class Pinger {
    public interface PingCallback {
        void onProgress(double percent);
        void onResult(List<uSDKPingResult> result);
        void onError(String errorMsg);
    }

    public static class PingBuilder {

        public PingBuilder() {
            builder = new Builder();
        }

        public PingBuilder setUrls(List<String> urls) {
            builder.setUrls(urls);
            return this;
        }

        /**
         * Count and packet length are passed in that order to the library's setPacketSettings.
         */
        public PingBuilder setPacketSpec(int pingPkgCount, int pingPkgLength) {
            builder.setPacketSettings(pingPkgCount, pingPkgLength);
            return this;
        }

        public PingBuilder setEnableProgress(boolean enableProgress) {
            builder.setEnableProgress(enableProgress);
            return this;
        }

        public PingBuilder setInterval(long interval) {
            builder.setInterval(interval);
            return this;
        }

        /**
         * The value goes to the library builder's setTimeout.
         */
        public PingBuilder setOutTime(long outTime) {
            builder.setTimeout(outTime);
            return this;
        }

       public Pinger build() {
          return new Pinger(builder.build());
       }

       Builder builder;
    }

    private Pinger(com.galdarix.library.common.ping.Pinger pingClient) {
        client = pingClient;
    }

    /**
     * Each call starts the same wrapped client with a new adapter for the given callback.
     */
    public void ping(final PingCallback pingCallback) {
        client.start(new com.galdarix.library.common.ping.Pinger.PingCallback() {

            @Override
            public void onProgress(double percent) {
                pingCallback.onProgress(percent);
            }
            @Override
            public void onResult(List<PingResult> result) {
                // A null list is reported as an error with the message no result rather than as an
                // empty result. An empty list still goes to onResult.
                if (result == null) {
                    pingCallback.onError("no result");
                } else {
                    List<uSDKPingResult> uSDKPingResultList = new ArrayList<>();
                    for (PingResult pingResult : result) {
                        uSDKPingResultList.add(new uSDKPingResult(pingResult));
                    }
                    pingCallback.onResult(uSDKPingResultList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                pingCallback.onError(errorMsg);
            }
        });
    }

    com.galdarix.library.common.ping.Pinger client;
}
