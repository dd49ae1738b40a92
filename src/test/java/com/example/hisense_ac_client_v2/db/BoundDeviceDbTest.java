/*
 * Saves a bound device's id and record through DatabaseProxy, drops the proxy's static singleton
 * by reflection, and reads both back from a fresh instance. The test passes only if the id list
 * and the record came from storage rather than from the old instance's memory.
 */
package com.example.hisense_ac_client_v2.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bound-device database (DatabaseProxy) as IgrsInterface keeps it when a bind succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class BoundDeviceDbTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A new app process: the proxy reads the database again. */
	private static void restartProxy() throws Exception {
		// The private static field must be named proxy; if it is renamed, getDeclaredField throws
		// NoSuchFieldException and the test fails before saving anything.
		Field proxy = DatabaseProxy.class.getDeclaredField("proxy");
		proxy.setAccessible(true);
		proxy.set(null, null);
	}

	@Test
	public void boundDeviceIsKeptAcrossRestart() throws Exception {
		// Reset before saving too, so a proxy left by an earlier test in the same JVM cannot
		// supply cached state.
		restartProxy();
		DbModel device = new DbModel();
		device.setId("ac0001");
		device.setNickName("客厅");
		device.setCheckCode("abcdefghij");
		DatabaseProxy.getInstance(context).saveBindedId(device.getId());
		DatabaseProxy.getInstance(context).saveBindedDev(device);

		restartProxy();
		assertTrue(DatabaseProxy.getInstance(context).getBindedIds().contains("ac0001"));
		DbModel kept = DatabaseProxy.getInstance(context).readBindedDevById("ac0001");
		assertEquals("客厅", kept.getNickName());
		assertEquals("abcdefghij", kept.getCheckCode());
	}
}
