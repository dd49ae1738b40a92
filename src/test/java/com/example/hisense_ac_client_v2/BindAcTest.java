package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.db.DatabaseProxy;
import com.example.hisense_ac_client_v2.db.DbModel;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.util.CurrentDev;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ac.AcWanDevice;
import standin.weather.WeatherStandIn;

/**
 * Binding a new AC from the device tab (BindDevActinve): over the WAN when the probe reaches the
 * internet, over the LAN when it does not; the code's length; the code scanner. The app's last AC
 * is one on the WAN bound in an earlier run; the new AC is the LAN AC.
 */
public class BindAcTest extends AppTestBase {

	/**
	 * The component that the scan button starts once it resolves. Tests register it in the package
	 * manager to stand for the scanner being installed.
	 */
	private static final ComponentName SCANNER = new ComponentName("com.example.hisense_scancode_v1",
			"com.example.hisense_scancode_v1.CaptureActivity");

	/**
	 * Set only by the WAN test, which is why tearDown checks it for null.
	 */
	private WeatherStandIn internet;
	private AcWanDevice newAcOnWan;

	@Before
	public void setUp() throws Exception {
		host.bindWanAc();
		host.lastUsed(host.wanAc, true, "Bedroom");
	}

	@After
	public void tearDown() throws Exception {
		if (internet != null) {
			internet.stop();
		}
		if (newAcOnWan != null) {
			newAcOnWan.stop();
		}
	}

	/** Taps the new LAN AC on the device tab and opens the bind screen it starts. */
	private BindDevActinve openBindScreen() throws Exception {
		// Launches the app and switches to the device tab, which is tab 1.
		host.launch();
		Activity tab = host.tab(1);
		ListView fresh = (ListView) tab.findViewById(R.id.listNewDevice);
		// Every row whose id matches gets clicked, with no break. The tap must start exactly one
		// activity carrying the AC's id.
		for (int i = 0; i < fresh.getAdapter().getCount(); i++) {
			if (host.lanAc.getDeviceId().equals(((Map<?, ?>) fresh.getAdapter().getItem(i)).get("id"))) {
				fresh.performItemClick(fresh.getAdapter().getView(i, null, fresh), i, fresh.getItemIdAtPosition(i));
			}
		}
		Intent started = shadowOf(tab).getNextStartedActivity();
		assertNotNull("the new AC is not listed", started);
		assertEquals(host.lanAc.getDeviceId(), started.getStringExtra("id"));
		return host.open(BindDevActinve.class, started);
	}

	private static void bind(BindDevActinve bind, String nickname, String code) {
		((EditText) bind.findViewById(R.id.edtNickName)).setText(nickname);
		((EditText) bind.findViewById(R.id.edtValidateCode)).setText(code);
		bind.findViewById(R.id.btnBind).performClick();
		// Lets the tasks posted by the Bind click run before any checks.
		AppHost.idle(0);
	}

	private void assertBoundAndCurrent(String nickname) throws Exception {
		// The bind is asynchronous, so this waits up to 8 s for the new AC to become current. It
		// must also be marked as a LAN AC.
		AppHost.waitFor("new AC not current", 8000,
				() -> host.lanAc.getDeviceId().equals(CurrentDev.getInstance().getId()));
		assertFalse(CurrentDev.getInstance().getIsWan());
		assertEquals(nickname, CurrentDev.getInstance().getNickName());
		DbModel saved = DatabaseProxy.getInstance(host.app).readBindedDevById(host.lanAc.getDeviceId());
		assertEquals(nickname, saved.getNickName());
		assertEquals(AppHost.CODE, saved.getCheckCode());
	}

	@Test
	public void newAcBoundOverWanWhenProbeReachesInternet() throws Exception {
		internet = new WeatherStandIn().start();
		newAcOnWan = new AcWanDevice(host.lanAc, "KFR-26GW");
		newAcOnWan.start();
		BindDevActinve bind = openBindScreen();
		// The route is chosen by reachability when Bind is pressed, so the probe must have
		// succeeded before the tap.
		AppHost.waitFor("probe did not reach the internet", 5000, () -> IgrsInterface.getInstance().getReachable());

		bind(bind, "Study", "ABCDE12345");
		AppHost.waitFor("bind screen still open", 8000, bind::isFinishing);
		assertEquals(bind.getString(R.string.bind_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(host.lanAc.isBoundTo(host.user));
		assertBoundAndCurrent("Study");
	}

	@Test
	public void newAcBoundOverLanWhenProbeFails() throws Exception {
		BindDevActinve bind = openBindScreen();
		AppHost.live(1000);
		assertFalse(IgrsInterface.getInstance().getReachable());

		bind(bind, "Study", "ABCDE12345");
		// Two toasts appear in turn, so showedToast, which searches all toasts, is used instead of
		// checking only the latest.
		assertTrue(ShadowToast.showedToast(bind.getString(R.string.no_internet)));
		AppHost.waitFor("bind screen still open", 8000, bind::isFinishing);
		assertTrue(ShadowToast.showedToast(bind.getString(R.string.offline_bind_sucess)));
		assertTrue(host.lanAc.isBoundTo(host.user));
		assertBoundAndCurrent("Study");
	}

	@Test
	public void codeOtherThanTenCharactersIsRefused() throws Exception {
		BindDevActinve bind = openBindScreen();
		// Nine characters, one short of ten. The refusal toast appears and the code field is
		// emptied.
		bind(bind, "Study", "abcde1234");
		assertEquals(bind.getString(R.string.code_length), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) bind.findViewById(R.id.edtValidateCode)).getText().toString());
		// Gives any asynchronous bind 1.5 s to happen. None may: the screen stays open, the AC
		// stays unbound, and no row is written.
		AppHost.live(1500);
		assertFalse(bind.isFinishing());
		assertFalse(host.lanAc.isBoundTo(host.user));
		assertNull(DatabaseProxy.getInstance(host.app).readBindedDevById(host.lanAc.getDeviceId()));
	}

	@Test
	public void scanButtonTakesScannedCodeOrOffersToInstallScanner() throws Exception {
		BindDevActinve bind = openBindScreen();
		// With no scanner installed, the tap offers a download. The positive button opens an APK
		// install view for a file named scan.apk.
		bind.findViewById(R.id.btnScan).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(bind.getString(R.string.install_scan_plugin),
				((TextView) offer.findViewById(android.R.id.message)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		Intent install = shadowOf(bind).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/scan.apk"));

		// the user installed the scanner: it scans the code on the AC's label
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(SCANNER);
		// Now that the scanner resolves, the same button starts it directly. An OK result whose
		// scan_code extra holds the code fills the code field.
		bind.findViewById(R.id.btnScan).performClick();
		Intent scan = shadowOf(bind).getNextStartedActivity();
		assertEquals(SCANNER, scan.getComponent());
		shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scan_code", AppHost.CODE));
		assertEquals(AppHost.CODE, ((EditText) bind.findViewById(R.id.edtValidateCode)).getText().toString());
	}
}
