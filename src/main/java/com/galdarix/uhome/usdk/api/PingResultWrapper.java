/*
 * Wraps a SinglePingResult and forwards every getter and setter to it, so reads and writes go
 * straight through to the wrapped object.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.ping.SinglePingResult;

@SuppressWarnings("unused")
public class PingResultWrapper {

	protected SinglePingResult pingResult;

	/**
	 * The result must be non-null, since every accessor dereferences it.
	 */
	public PingResultWrapper(SinglePingResult pingResult) {
		this.pingResult = pingResult;
	}

	/**
	 * Starts from a fresh SinglePingResult so the setters have an object to fill in.
	 */
	public PingResultWrapper() {
		this.pingResult = new SinglePingResult();
	}

	/**
	 * “Ping命令”发送，一般为System.currentTimeMillis
	 * @return 时间
	 */
	public long getStartTime() {
		return pingResult.getStartTime();
	}

	public void setStartTime(long startTime) {
		pingResult.setStartTime(startTime);
	}

	/**
	 * “Ping命令”到达，一般为System.currentTimeMillis
	 *
	 * @return 时间
	 */
	public long getReceiveTime() {
		return pingResult.getReceiveTime();
	}

	public void setReceiveTime(long receiveTime) {
		pingResult.setReceiveTime(receiveTime);
	}

	/**
	 * 发送和处理时间
	 *
	 * @return 时间
	 */
	public double getTimeUse() {
		return pingResult.getTimeUse();
	}

	public void setTimeUse(double timeUse) {
		pingResult.setTimeUse(timeUse);
	}

	/**
	 * 发送和处理时若有异常为具体异常描述,如果为空表示正常
	 * @return 文案
	 */
	public String getError() {
		return pingResult.getError();
	}

	public void setError(String error) {
		pingResult.setError(error);
	}

	@Override
	public String toString() {
		// Uses Object's default toString, not the wrapped result's fields.
		return super.toString();
	}

}
