package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.base.ServiceHost;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import java.net.InetAddress;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ac.AcLanDevice;
import standin.ac.AcState;

/**
 * The device tab (ChangeActive): the new ACs on the LAN, the bound ones on the LAN and the WAN, and
 * connecting to one with its verify code.
 */
public class DeviceTabTest extends AppTestBase {

	private static final ComponentName SCANNER = new ComponentName("com.example.hisense_scancode_v1",
			"com.example.hisense_scancode_v1.CaptureActivity");

	private AcState newAc;
	private AcLanDevice newAcOnLan;

	@Before
	public void setUp() throws Exception {
		host.bindWanAc();
		// an AC nobody has bound yet, switched on in the next room (on the LAN AC address, a port of its own)
		newAc = new AcState("ac" + Long.toHexString(System.nanoTime() & 0xfffffffL), "fghij67890");
		newAcOnLan = new AcLanDevice(newAc, InetAddress.getByName(AppHost.LAN_AC_ADDRESS));
		newAcOnLan.start();
		final IgrsBaseExporterLanService lan = IgrsBaseExporterLanService.Stub
				.asInterface(host.base.onBind(new Intent(IgrsBaseExporterLanService.class.getName())));
		AppHost.waitFor("new AC not seen", 15000, () -> {
			for (IgrsLanInfo friend : lan.getFriendsList()) {
				if (friend.getServiceName().equalsIgnoreCase(newAc.getDeviceId())) {
					return true;
				}
			}
			return false;
		});
	}

	@After
	public void tearDown() throws Exception {
		newAcOnLan.stop();
	}

	/** The list's row of the AC, or null. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
			if (id.equals(row.get("id"))) {
				return row;
			}
		}
		return null;
	}

	private static void tap(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Map<?, ?>) list.getAdapter().getItem(i)).get("id").equals(id)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError(id + " not listed");
	}

	static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a new code dialog after the one given, and types the code into it. */
	private static AlertDialog codeDialogAfter(AlertDialog before) throws Exception {
		AppHost.waitFor("no code dialog", 8000, () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void enter(AlertDialog dialog, String code) {
		editText(dialog.getWindow().getDecorView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
	}

	/** Taps the dialog's scan button and lets the scanner end with the result; the field's text after. */
	private static String scan(ChangeActive tab, AlertDialog dialog, int result, Intent data) {
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.idle(0);
		Intent scanner = shadowOf(tab).getNextStartedActivity();
		assertEquals(SCANNER, scanner.getComponent());
		shadowOf(tab).receiveResult(scanner, result, data);
		return editText(dialog.getWindow().getDecorView()).getText().toString();
	}

	@Test
	public void deviceTabListsNewAndBoundAcsAndConnectsWithVerifyCode() throws Exception {
		host.lastUsed(host.lanAc, false, "Living room");
		host.launch();
		AppHost.waitFor("WAN AC not on the roster", 10000,
				() -> !ServiceHost.bind(host.base).getNetFriendsList().isEmpty());
		ChangeActive tab = (ChangeActive) host.tab(1);
		// the tab's activity runs inside MainActivity, its parent (Robolectric's getParent answers
		// only what the host sets)
		shadowOf(tab).setParent(host.main);
		ListView fresh = (ListView) tab.findViewById(R.id.listNewDevice);
		ListView bound = (ListView) tab.findViewById(R.id.listBindedDevice);

		assertEquals(AcLanDevice.NICK, row(fresh, newAc.getDeviceId()).get("name"));
		assertNull(row(fresh, host.lanAc.getDeviceId()));
		assertNull(row(bound, newAc.getDeviceId()));
		assertEquals("Living room", row(bound, host.lanAc.getDeviceId()).get("name"));
		assertEquals(R.drawable.ic_check, row(bound, host.lanAc.getDeviceId()).get("img"));
		assertEquals(R.drawable.ic_arrow, row(bound, host.wanAc.getDeviceId()).get("img"));

		// bound in an earlier run, its code is not known here: the AC refuses and the app asks for it
		AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
		tap(bound, host.wanAc.getDeviceId());
		AlertDialog ask = codeDialogAfter(before);
		assertEquals(tab.getString(R.string.retype),
				((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		enter(ask, "wrong12345");
		AlertDialog again = codeDialogAfter(ask);
		assertNotSame(ask, again);
		assertNull(CurrentDev.getInstance().getId());

		// the user scans the code on the AC's label instead: cancelled first, then scanned
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(SCANNER);
		EditText field = editText(again.getWindow().getDecorView());
		assertEquals(tab.getString(R.string.scan_failed), scan(tab, again, Activity.RESULT_CANCELED, null));
		assertEquals(AppHost.CODE, scan(tab, again, Activity.RESULT_OK, new Intent().putExtra("scan_code", AppHost.CODE)));
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		AppHost.waitFor("WAN AC not current", 8000,
				() -> host.wanAc.getDeviceId().equals(CurrentDev.getInstance().getId()));
		assertTrue(CurrentDev.getInstance().getIsWan());
		assertEquals(AppHost.CODE, CurrentDev.getInstance().getVerifyCode());
		// the switch on this tab now works the WAN AC
		tab.findViewById(R.id.on_off_change).performClick();
		AppHost.waitForAc(host.wanAc, "hspoweronoff", 1);
		assertEquals(0, AppHost.state(host.lanAc).getIntValue("hspoweronoff"));

		// back from the bind screen of a new AC: nothing is written into the code field
		tap(fresh, newAc.getDeviceId());
		shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(AppHost.CODE, field.getText().toString());

		// once the tab stops, it hears no more broadcasts
		host.main.getLocalActivityManager().dispatchStop();
		for (BroadcastReceiver receiver : shadowOf(host.app)
				.getReceiversForIntent(new Intent("DeviceListRefresh_Broadcast_action"))) {
			assertFalse(receiver instanceof ChangeActive.UpdateBroadcast);
		}
	}
}
