/*
 * Lazily created singleton that loads the Database from DbSerialize once and serves every read
 * from memory. Each save or delete updates memory first and then rewrites the whole file. Only the
 * first caller's Context is used; later arguments are ignored.
 */
package com.example.hisense_ac_client_v2.db;

import android.content.Context;

import java.util.List;

public class DatabaseProxy {
	private static DatabaseProxy proxy;
	private Database db;
	private DbSerialize dbSerialize;

	private DatabaseProxy(Context context) {
		dbSerialize = new DbSerialize(context);
		db = dbSerialize.deserialize();
		// A missing, empty or unreadable file all come back as null, so the store starts empty.
		if (null == db) {// 如果没有任何数据则重新创建一个类
			db = new Database();
		}
	}

	public static DatabaseProxy getInstance(Context context) {
		if (proxy == null) {
			proxy = new DatabaseProxy(context);
		}
		return proxy;
	}

	/**
	 * save connet bindDev
	 * 
	 * @param bindedDevice
	 */
	public void saveBindedDev(DbModel bindedDevice) {
		db.saveBindedDev(bindedDevice);
		dbSerialize.serialize(db);
	}

	public void delUnbindedDev(DbModel unbindedDevice) {
		db.delUnbindedDev(unbindedDevice);
		dbSerialize.serialize(db);
	}

	public DbModel readDevById(String id) {
		return db.readDevById(id);
	}

	// =========本地存id，使用下列方法
	/**
	 * save connet bindDev
	 * 
	 * @param bindedDeviceId
	 */
	public void saveBindedId(String bindedDeviceId) {
		db.saveBindedId(bindedDeviceId);
		dbSerialize.serialize(db);
	}

	public void delUnbindedId(String unbindedDeviceId) {
		db.delUnbindedId(unbindedDeviceId);
		dbSerialize.serialize(db);
	}

	public DbModel readBindedDevById(String id) {
		// Looks in the DbModel list, not in the id list that saveBindedId fills.
		return db.readDevById(id);
	}

	public List<String> getBindedIds() {
		return db.getBindedId();
	}
}
