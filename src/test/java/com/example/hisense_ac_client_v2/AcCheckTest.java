/*
 * Launches the app with the LAN AC as the last one used, opens the fourth tab and taps the AC
 * check. DetectActivity runs through all 8 entries of the fault list. With two faults set on the
 * AC, it starts FaultFaildActivity for a result. That activity lists the two faults in order, and
 * its call button starts ACTION_CALL. Passing the result back shows the faulted panel. With no
 * faults, the no-fault panel shows and no fault list is started.
 */
package com.example.hisense_ac_client_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.hisense_ac_client_v2.igrs.Contents;
import com.example.hisense_ac_client_v2.util.ErrorLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * The AC check (DetectActivity, from the More tab) with the fault codes the AC reports, and the
 * fault list (FaultFaildActivity) with the call to the service line.
 */
public class AcCheckTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Saved as the last AC with wan false, so launch connects to the LAN AC.
		host.lastUsed(host.lanAc, false, "Living room");
	}

	private DetectActivity startCheck() throws Exception {
		host.launch();
		Activity more = host.tab(3);
		more.findViewById(R.id.tr_ac_check).performClick();
		DetectActivity detect = host.open(DetectActivity.class, shadowOf(more).getNextStartedActivity());
		// the check goes through the whole fault list (errorcode file: 8 entries)
		ListView checked = (ListView) detect.findViewById(R.id.lvErrorList);
		// Waits up to 8 s of real time, with the looper running, until the adapter holds all 8
		// entries.
		AppHost.waitFor("fault list not run through", 8000, () -> checked.getAdapter().getCount() == 8);
		return detect;
	}

	/** The last activity of that class started since the last look, for a result or not; null if none. */
	private static ShadowActivity.IntentForResult started(Activity activity, Class<?> type) {
		ShadowActivity.IntentForResult found = null;
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (type.getName().equals(next.intent.getComponent().getClassName())) {
				found = next;
			}
		}
		return found;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ErrorLog) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void faultsTheAcReportsAreListedAndCallButtonDialsServiceLine() throws Exception {
		// The AC reports codes 3 and 6, which the list below shows as these two names, in that
		// order.
		host.lanAc.fault(3, 6);
		DetectActivity detect = startCheck();
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		// The fault list may be started some time after the check finishes, so the test polls,
		// keeping the hit in an array the lambda can write to.
		AppHost.waitFor("fault list not opened", 5000,
				() -> (opened[0] = started(detect, FaultFaildActivity.class)) != null);
		ShadowActivity.IntentForResult result = opened[0];
		// DetectActivity asks for the result under Contents.GUZHANG.
		assertEquals(Contents.GUZHANG, result.requestCode);

		FaultFaildActivity faults = host.open(FaultFaildActivity.class, result.intent);
		List<String> listed = names((ListView) faults.findViewById(R.id.ErrorList));
		assertEquals(2, listed.size());
		assertEquals("Outdoor temperature sensor fault", listed.get(0));
		assertEquals("No communication between indoor and outdoor units", listed.get(1));
		faults.findViewById(R.id.bt_call).performClick();
		Intent call = shadowOf(faults).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		faults.finish();
		// Hands the fault list's result code back to DetectActivity as Android would once the
		// fault list finishes.
		shadowOf(detect).receiveResult(result.intent, shadowOf(faults).getResultCode(), null);
		assertEquals(View.VISIBLE, detect.findViewById(R.id.guzhangle).getVisibility());
		// After the result comes back, the faulted panel is shown and the check panel is hidden.
		assertEquals(View.GONE, detect.findViewById(R.id.tijian).getVisibility());
	}

	@Test
	public void noFaultShowsNoFaultPanel() throws Exception {
		DetectActivity detect = startCheck();
		AppHost.waitFor("no-fault panel not shown", 5000,
				() -> detect.findViewById(R.id.wuguzhang).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detect.findViewById(R.id.tijian).getVisibility());
		// A null here means FaultFaildActivity was never started during the whole check.
		assertNull(started(detect, FaultFaildActivity.class));
	}
}
