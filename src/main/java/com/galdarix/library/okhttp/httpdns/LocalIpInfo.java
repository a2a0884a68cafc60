/*
 * Holds the IP strings resolved for one host and their time to live in seconds, as stored in the
 * HttpDnsManager cache.
 */
package com.galdarix.library.okhttp.httpdns;

import java.util.List;

public class LocalIpInfo {
	List<String> ipList;
	/**
	 * Seconds. HttpDnsManager reads this field directly and multiplies it by 1000 to get the cache
	 * timeout.
	 */
	int ttl;

	public List<String> getIpList() {
		return ipList;
	}

	public void setIpList(List<String> ipList) {
		this.ipList = ipList;
	}

	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	@Override
	public String toString() {
		return "LocalIpInfo{" +
				"ipList=" + ipList +
				", ttl=" + ttl +
				'}';
	}
}
