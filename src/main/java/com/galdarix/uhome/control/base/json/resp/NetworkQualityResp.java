/*
 * Carries a network-channel quality response. Signal strength and four further ints are read from
 * the keys strength, lrtt, lplr, rrtt and rplr, and a module string sits beside them. All six
 * fields have plain getters and setters.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * 网络通道品质响应
 */
public class NetworkQualityResp extends BasicDeviceResp {

    @JsonKey(name = "strength")
    private int strength;

    @JsonKey(name = "lrtt")
    private int lrtt;

    @JsonKey(name = "lplr")
    private int lplr;

    @JsonKey(name = "rrtt")
    private int rrtt;

    @JsonKey(name = "rplr")
    private int rplr;

    private String module;

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public int getLrtt() {
        return lrtt;
    }

    public void setLrtt(int lrtt) {
        this.lrtt = lrtt;
    }

    public int getLplr() {
        return lplr;
    }

    public void setLplr(int lplr) {
        this.lplr = lplr;
    }

    public int getRrtt() {
        return rrtt;
    }

    public void setRrtt(int rrtt) {
        this.rrtt = rrtt;
    }

    public int getRplr() {
        return rplr;
    }

    public void setRplr(int rplr) {
        this.rplr = rplr;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String toString() {
        // Prints the parent text followed by the five numeric fields; module does not appear.
        return "NetworkQualityResp{" +
            super.toString() +
            ", strength=" + strength +
            ", lrtt=" + lrtt +
            ", lplr=" + lplr +
            ", rrtt=" + rrtt +
            ", rplr=" + rplr +
            '}';
    }
}
