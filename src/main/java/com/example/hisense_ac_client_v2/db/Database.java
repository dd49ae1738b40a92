/*
 * Keeps two in-memory lists of bound devices, full DbModel records and bare id strings, in one
 * Serializable object that DbSerialize writes whole to disk after each change made through
 * DatabaseProxy. Each save rebuilds its list without the matching entry and appends the new one.
 * An id therefore appears at most once, and the latest save sits last.
 */
package com.example.hisense_ac_client_v2.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Writing this object needs DbModel to be Serializable as well, since listBindedAirCondition holds
 * its instances.
 */
public class Database implements Serializable {
	private List<DbModel> listBindedAirCondition = new ArrayList<DbModel>();
	private List<String> listBindedAirConditionId = new ArrayList<String>();

	/**
	 * 保存设备
	 */
	public void saveBindedDev(DbModel bindedDevice) {

		// 将当前的数据清理然后再增加数据
		List<DbModel> aims = new ArrayList<DbModel>();
		// Entries with a null id are dropped along with the one matching the new id, so [A, null,
		// B] saved with B becomes [A, B].
		for (int i = 0; i <= listBindedAirCondition.size() - 1; i++) {// 本设备的id与传入的id相同跳过
			if (listBindedAirCondition.get(i).getId() != null) {
				if (!(listBindedAirCondition.get(i).getId().equals(bindedDevice
						.getId()))) {
					aims.add(listBindedAirCondition.get(i));
				}
			}
		}
		aims.add(bindedDevice);
		this.listBindedAirCondition = aims;
	}

	public void delUnbindedDev(DbModel unbindedDevice) {

		List<DbModel> aims = new ArrayList<DbModel>();
		// Same filter without appending, so a delete also purges null-id entries; an absent id
		// changes nothing else.
		for (int i = 0; i <= listBindedAirCondition.size() - 1; i++) {// 本设备的id与传入的id相同跳过
			if (listBindedAirCondition.get(i).getId() != null) {
				if (!(listBindedAirCondition.get(i).getId().equals(
						unbindedDevice.getId()))) {
					aims.add(listBindedAirCondition.get(i));
				}
			}
		}
		this.listBindedAirCondition = aims;
	}

	public DbModel readDevById(String id) {
		DbModel bindedDevice = null;
		for (DbModel device : listBindedAirCondition) {
			// The match ignores case and the first hit wins; null is returned when nothing
			// matches.
			if (device.getId().equalsIgnoreCase(id)) {
				bindedDevice = device;
				break;
			}
		}
		return bindedDevice;
	}

	// ====本地id存储的方式处理
	/**
	 * 保存设备
	 */
	public void saveBindedId(String bindedDeviceId) {

		// 将当前的数据清理然后再增加数据
		List<String> aims = new ArrayList<String>();
		for (int i = 0; i <= listBindedAirConditionId.size() - 1; i++) {// 本设备的id与传入的id相同跳过
			if (listBindedAirConditionId.get(i) != null) {
				if (!(listBindedAirConditionId.get(i).equals(bindedDeviceId))) {
					aims.add(listBindedAirConditionId.get(i));
				}
			}
		}
		aims.add(bindedDeviceId);
		this.listBindedAirConditionId = aims;
	}

	public void delUnbindedId(String id) {

		List<String> aims = new ArrayList<String>();
		for (int i = 0; i <= listBindedAirConditionId.size() - 1; i++) {// 本设备的id与传入的id相同跳过
			if (listBindedAirConditionId.get(i) != null) {
				if (!(listBindedAirConditionId.get(i).equals(id))) {
					aims.add(listBindedAirConditionId.get(i));
				}
			}
		}
		this.listBindedAirConditionId = aims;
	}

	public String readBindedDevById(String id) {
		String bindedDeviceId = null;
		for (String deviceId : listBindedAirConditionId) {
			// Suffix match, unlike readDevById: a stored "XY12" is returned for id "12", and the
			// first such entry in list order wins.
			if (deviceId.endsWith(id)) {
				bindedDeviceId = deviceId;
				break;
			}
		}
		return bindedDeviceId;
	}

	public List<String> getBindedId() {
		// Returns the field itself; save and delete replace it with a new list, so a caller
		// holding this reference sees no later changes.
		return this.listBindedAirConditionId;
	}
}
