/*
 * Cache entry pairing a to string with a timestamp. equals and hashCode depend only on to, so a
 * hash set holds one entry per to value whatever its time.
 */
package com.beltenor.base.lan.packet;

/**
 * 局域网密钥缓存实体类
 */
public class LanAccessKeyCache {
	private long remainingTime;
	private String to;
	
	/**
	 * 密钥是否过期
	 * @return true:过期
	 */
	public boolean isExpired()
	{
		// remainingTime is read as a millisecond timestamp: set to 1,000,000 and checked at
		// 1,031,000, the difference is 31,000 > 30,000, so the entry is expired.
		return (System.currentTimeMillis() - remainingTime) > 30 * 1000;//密钥过期30秒
	}
	
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((to == null) ? 0 : to.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LanAccessKeyCache other = (LanAccessKeyCache) obj;
		if (to == null) {
			if (other.to != null)
				return false;
		} else if (!to.equals(other.to))
			return false;
		return true;
	}
}
