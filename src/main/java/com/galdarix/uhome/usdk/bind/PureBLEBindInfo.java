/*
 * Bind parameters for a pure BLE device: BindInfo's trace node and timeout plus the target
 * ConfigurableDevice, created through the Builder or either public constructor.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

public class PureBLEBindInfo extends BindInfo {
    
    private ConfigurableDevice configurableDevice;

    /**
     * Leaves configurableDevice null; only the Builder path sets it.
     */
    public PureBLEBindInfo(TraceNode csNode, int timeout) {
        super(csNode, timeout);
    }

    public PureBLEBindInfo(Builder builder) {
        this(builder.mCsNode, builder.mTimeout);
        this.configurableDevice = builder.configurableDevice;
    }

    public ConfigurableDevice getConfigurableDevice() {
        return configurableDevice;
    }

    public static final class Builder extends BindInfo.BindInfoBuilder<Builder> {

        private ConfigurableDevice configurableDevice;
        
        public Builder setConfigurableDevice(ConfigurableDevice configurableDevice) {
            this.configurableDevice = configurableDevice;
            return this;
        }

        public PureBLEBindInfo build() {
            return new PureBLEBindInfo(this);
        }
    }
}
