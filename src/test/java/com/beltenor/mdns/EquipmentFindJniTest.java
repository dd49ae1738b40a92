/*
 * Starts EquipmentFindJni with extras naming this device, its type, nick and port, then binds to
 * it through NotifyDevice as another app would. A registered callback queues each (DeviceInfo,
 * type) event it receives. A device appears and then leaves, and the test checks the online
 * event's fields and list membership, then the offline event and removal from the list. Finally it
 * looks up this finder's own announcement and checks that it carries the port and type given at
 * start.
 */
package com.beltenor.mdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltenor.base.ServiceHost;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.jmdns.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.mdns.IgrsDeviceStandIn;

/**
 * The mDNS finder service through its binder, as another app uses it, over the native library's
 * stand-in and an IGRS device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentFindJniTest {

	/**
	 * Checks only the list as it is now, matching on serviceName.
	 */
	private static boolean listed(NotifyDevice finder, String name) throws Exception {
		for (DeviceInfo info : finder.getCurrentDeviceList()) {
			if (name.equals(info.serviceName)) {
				return true;
			}
		}
		return false;
	}

	/** The next event for the device, "0" online or "1" offline, as the finder reported it. */
	private static DeviceInfo next(BlockingQueue<Object[]> events, String name, int type) throws Exception {
		// A one-element array because the lambda cannot assign a local variable.
		final DeviceInfo[] hit = new DeviceInfo[1];
		// Each check drains the whole queue, so events for other names or types are thrown away.
		// After 20 s without a hit, the method returns null.
		ServiceHost.idleUntil(20000, () -> {
			Object[] event;
			while ((event = events.poll()) != null) {
				DeviceInfo info = (DeviceInfo) event[0];
				if (name.equals(info.serviceName) && (Integer) event[1] == type) {
					hit[0] = info;
					return true;
				}
			}
			return false;
		});
		return hit[0];
	}

	@Test
	public void anotherAppSeesIgrsDevicesComeAndGoAndThisDeviceIsAnnounced() throws Exception {
		// The port goes in as a string extra, and it comes back in the announcement as the number
		// 2350.
		Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), EquipmentFindJni.class.getName())
				.putExtra("serviceName", "finderpad").putExtra("types", "pad").putExtra("nick", "Finder")
				.putExtra("port", "2350");
		EquipmentFindJni service = ServiceHost.startOther(EquipmentFindJni.class, start);
		NotifyDevice finder = NotifyDevice.Stub.asInterface(service.onBind(start));
		assertTrue(finder.isServiceRunning());

		final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
		finder.registerCallBack(new DeivceMsgCallBack.Stub() {
			public void newNotifyMsg(DeviceInfo info, int type) {
				events.add(new Object[] { info, type });
			}

			public void exitWithErro(int code) {
			}
		});

		IgrsDeviceStandIn ac = new IgrsDeviceStandIn("acdevice");
		try {
			// The checks use the name that appear returns, not the one passed in.
			String name = ac.appear("ac-7f3a", "aircondition", "Living room", 2360);
			DeviceInfo online = next(events, name, 0);
			assertNotNull(online);
			assertEquals("127.0.0.1", online.ip);
			assertEquals("2360", online.port);
			assertEquals("aircondition", online.type);
			assertTrue(listed(finder, name));

			ac.leave();
			// Type 1 is the offline event for the same name.
			assertNotNull(next(events, name, 1));
			assertFalse(listed(finder, name));

			// Looking up "finderpad" shows that the service announced itself with the serviceName
			// it was started with.
			ServiceInfo self = ac.lookUp("finderpad");
			assertNotNull(self);
			assertEquals(2350, self.getPort());
			assertEquals("pad", self.getPropertyString("type"));
		} finally {
			// Done in finally so that neither this device nor the other one stays announced after
			// a failed check.
			finder.setCurrentOffline();
			ac.close();
		}
	}
}
