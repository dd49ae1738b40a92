package com.beltenor.base.services.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.beltenor.base.ServiceHost;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.extensions.WifiSpotSettingExt;
import com.beltenor.base.pakects.iqs.WifiHotspotSettingBean;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hotspot module as the base service loads it, against the host's WifiManager (Robolectric)
 * and the host's ARP table.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiHotspotMangerTest {

	@Test
	public void hotspotSwitchesApConnectsSpotAndPollsClients() throws Exception {
		// The module as the started base service holds it, with the host's WifiManager behind it.
		WifiHotspotManger hotspot = ServiceHost.startService().getWifiHotspotManger();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

		// The host has no AP to switch on (no setWifiApEnabled); client Wi-Fi goes off for it all the same.
		assertFalse(hotspot.setWifiApEnabled(true, "HomeSpot", "secret99"));
		assertFalse(wifi.isWifiEnabled());

		// Relies on the SSID and password given to setWifiApEnabled above, so it must come after
		// that call; WifiConfiguration keeps both in double quotes.
		hotspot.connectCurrentWifiSpot();
		List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
		assertEquals(1, networks.size());
		assertEquals("\"HomeSpot\"", networks.get(0).SSID);
		assertEquals("\"secret99\"", networks.get(0).preSharedKey);

		// The clients are the ARP table's rows, below its header line.
		Set<String> clients = new HashSet<String>();
		List<String> arp = Files.readAllLines(Paths.get("/proc/net/arp"));
		// Row 0 is the header. The first column of each row, split on runs of spaces, is the
		// client's IP address.
		for (String row : arp.subList(1, arp.size())) {
			clients.add(row.split(" +")[0]);
		}
		assertEquals(clients, hotspot.getDevicesConnectWifiRouter());

		final BlockingQueue<WifiSpotSettingExt> reports = new LinkedBlockingQueue<WifiSpotSettingExt>();
		hotspot.chekckAndCallBack(true, new IgrsLanTvCommandListener() {
			public void replyForAnswer(String from, String id, TopCommonPacketExtension answer) {
				reports.add((WifiSpotSettingExt) answer);
			}

			public void receiveTerminalAppControl(String from, String id, TopCommonPacketExtension ext) {
			}

			public void receiveTerminalControl(String from, String id, TvCommandPacketExtension ext) {
			}

			public void remoteControl(String from, String id, String cls, String type, String param, String ctrl) {
			}
		});
		// Waits at most 5 s. When there are no clients no report comes, and poll returns null.
		WifiSpotSettingExt report = reports.poll(5, TimeUnit.SECONDS);
		// Called with false to stop the checks before anything is asserted.
		hotspot.chekckAndCallBack(false, null);
		// A report comes when the clients differ from those last reported (none at first).
		assertEquals(clients.isEmpty(), report == null);
		if (report != null) {
			assertEquals(WifiHotspotSettingBean.ApActionMode.GETDEVICES, report.defaultMode);
			assertEquals(clients, new HashSet<String>(report.devicesList));
		}

		// Both are only run on a host without an AP; nothing is asserted about them.
		hotspot.apStart();
		hotspot.APstop();
	}
}
