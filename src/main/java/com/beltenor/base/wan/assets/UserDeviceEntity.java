package com.beltenor.base.wan.assets;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A user or device account on the IGRS server, addressed as name@domain. Device names start with
 * "#".
 */
public class UserDeviceEntity {
	private final String domain;
	private String name;
	private String nickname;
	private String password;

	public UserDeviceEntity(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public String toJid() {
		// A name that has not been set gives "null@" followed by the domain.
		return name + "@" + domain;
	}

	/**
	 * A JID whose node starts with "#" is a device; any other JID is a user.
	 */
	public static AssetRoster.EntityType getType(String jid) {
		final String node = StringUtils.parseName(jid);
		// A JID with no node, or one whose node lacks the leading "#", counts as a user.
		if (node != null && node.startsWith("#")) {
			return AssetRoster.EntityType.device;
		}
		return AssetRoster.EntityType.user;
	}

	/**
	 * Splits a JID into { node, domain }; the resource is dropped.
	 */
	public static String[] separate(String jid) {
		return new String[] { StringUtils.parseName(jid), StringUtils.parseServer(jid) };
	}
}
