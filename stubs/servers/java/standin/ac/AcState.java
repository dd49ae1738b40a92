/*
 * Stand-in for the air conditioner itself: its verify code, its state, the users bound to it (an
 * offline bind adds one, a reset with hcunbindall drops them all) and its handling of the JSON
 * commands the client sends (hc* keys, com.example.hisense_ac_client_v2.igrs.Command) with the JSON
 * answer the client reads (hsresult, hscommandtype and the hs* keys of igrs.Status, read by
 * IgrsInterface.processDataFromAC). The WAN side (AcWanDevice) and the LAN side (AcLanDevice) of the
 * AC stand-in share it.
 */
package standin.ac;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AcState {

	/** hccommandtype / hscommandtype values. */
	public static final int QUERY = 0;
	public static final int CONTROL = 1;
	public static final int OFFLINE_BIND = 2;
	public static final int RESET = 3;
	public static final int CONNECT = 4;

	/** hsresult: carried out, or refused (wrong verify code, unknown command type). */
	public static final int OK = 0;
	public static final int REFUSED = 1;

	/** A control command's keys and the state keys they set. */
	private static final String[][] CONTROLS = { { "hcpoweronoff", "hspoweronoff" }, { "hcsetmode", "hsrunmode" },
			{ "hcsetwindspeed", "hsrunwindspeed" }, { "hcsetdegree", "hssetdegree" },
			{ "hcairdoorleftright", "hsairdoorleftright" }, { "hcairdoorupdown", "hsairdoorupdown" },
			{ "hcsleep", "hssleep" }, { "hcmute", "hsmute" }, { "hchigheffect", "hshigheffect" },
			{ "hcdualmodeswitch", "hsdualmodeswitch" }, { "hcairfresh", "hsairfresh" },
			{ "hcsavepower", "hssavepower" } };

	/** A preset (a query carrying hcpresetenable, as UserDefine sends it) and the state keys it sets. */
	private static final String[][] PRESETS = { { "hcsetmode", "hspresetmode" },
			{ "hcsetwindspeed", "hspresetwindspeed" }, { "hcsetdegree", "hspresetdegree" },
			{ "hcpresetenable", "hspresetenable" }, { "hcpresetno", "hspresetno" }, { "hcpresetflag", "hspresetflag" },
			{ "hclefttimeminutes", "hslefttimeminutes" }, { "hcleftminsoff", "hsleftminsoff" } };

	private final String deviceId;
	private String verifyCode;
	private final JSONObject state = new JSONObject(true);
	/** The users bound to the AC: by an offline bind (hcuserid), or by a subscribe it accepted on the WAN. */
	private final Set<String> users = new LinkedHashSet<String>();

	/** A switched-off AC in cooling mode at 24 °C, no preset, in a 28.5 °C room. */
	public AcState(String deviceId, String verifyCode) {
		this.deviceId = deviceId;
		this.verifyCode = verifyCode;
		String[] zero = { "hspoweronoff", "hshigheffect", "hsmute", "hssleep", "hsairdoorleftright", "hsairdoorupdown",
				"hsdualmodeswitch", "hsairfresh", "hssavepower", "hsfrequency", "hsfaultcodeofindoor",
				"hsfaultcodeofoutdoor", "hsbusyflag", "hsremoverescold", "hsremoveresheat", "hspreventcoldair",
				"hsdefrost", "hspresetenable", "hspresetno", "hspresetflag" };
		for (String key : zero) {
			state.put(key, 0);
		}
		String[] unset = { "hslefttimeminutes", "hsleftminsoff", "hspresetmode", "hspresetwindspeed",
				"hspresetdegree" };
		for (String key : unset) {
			state.put(key, -1);
		}
		state.put("hsrunmode", 2);
		state.put("hsrunwindspeed", 0);
		state.put("hssetdegree", 24);
		state.put("hsdegreeofindoor", 28.5);
		state.put("hsdegreeofoutdoor", 33);
		state.put("hsairquality", 1);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public synchronized String getVerifyCode() {
		return verifyCode;
	}

	public synchronized boolean verifyCodeMatches(String code) {
		return verifyCode.equals(code);
	}

	/** The LAN verify-code change: the new code holds only when the old one matches. */
	public synchronized boolean changeVerifyCode(String oldCode, String newCode) {
		if (!verifyCodeMatches(oldCode) || newCode == null || newCode.length() == 0) {
			return false;
		}
		verifyCode = newCode;
		return true;
	}

	public synchronized boolean isBoundTo(String user) {
		return users.contains(user);
	}

	synchronized void bind(String user) {
		users.add(user);
	}

	synchronized void unbind(String user) {
		users.remove(user);
	}

	/** The AC's self-check finds faults: the indoor and outdoor fault codes it reports from now on (0 none). */
	public synchronized void fault(int indoor, int outdoor) {
		state.put("hsfaultcodeofindoor", indoor);
		state.put("hsfaultcodeofoutdoor", outdoor);
	}

	/**
	 * Carries out one command and answers it: hsresult and hscommandtype, and after a command
	 * carried out the whole hs* state. Every command needs the AC's verify code.
	 */
	public synchronized String handle(String commandJson) {
		JSONObject command = JSON.parseObject(commandJson);
		int type = command.getIntValue("hccommandtype");
		JSONObject reply = new JSONObject(true);
		reply.put("hsresult", REFUSED);
		reply.put("hscommandtype", type);
		if (!verifyCodeMatches(command.getString("hcverifycode")) || type < QUERY || type > CONNECT) {
			return reply.toJSONString();
		}
		if (type == CONTROL) {
			apply(command, CONTROLS);
			if (command.containsKey("hcdegreeadd")) {
				state.put("hssetdegree", state.getIntValue("hssetdegree") + command.getIntValue("hcdegreeadd"));
			}
			if (command.containsKey("hcdegreemin")) {
				state.put("hssetdegree", state.getIntValue("hssetdegree") - command.getIntValue("hcdegreemin"));
			}
		} else if (type == QUERY && command.containsKey("hcpresetenable")) {
			apply(command, PRESETS);
		} else if (type == OFFLINE_BIND && command.getString("hcuserid") != null) {
			users.add(command.getString("hcuserid"));
		} else if (type == RESET && command.getIntValue("hcunbindall") == 1) {
			users.clear();
		}
		reply.put("hsresult", OK);
		reply.putAll(state);
		return reply.toJSONString();
	}

	private void apply(Map<String, Object> command, String[][] keys) {
		for (String[] key : keys) {
			if (command.containsKey(key[0])) {
				state.put(key[1], command.get(key[0]));
			}
		}
	}
}
