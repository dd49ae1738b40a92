-- Prosody for tests and runs: the WAN XMPP server of the base service, on loopback only.
-- Start it with stubs/prosody/start.sh, which sets STANDIN_PROSODY_DIR to the project's
-- target/prosody (data, pid and log live there).

local dir = ENV_STANDIN_PROSODY_DIR or error("STANDIN_PROSODY_DIR is not set: start prosody with stubs/prosody/start.sh")

run_as_root = true
data_path = dir.."/data"
certificates = dir.."/certs" -- empty: no TLS
log = {
	{ levels = { min = "info" }, to = "file", filename = dir.."/prosody.log" };
}

-- Loopback only, client connections only.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }

-- No daemon (start.sh keeps the pid), no server-to-server.
modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"register";
	"ping";
	"private"; -- XEP-0049: the AC stand-in (standin.ac.AcWanDevice) publishes its device details there
	"igrs_roster_devices"; -- answers the roster-devices query from them (mod_igrs_roster_devices.lua here)
	"igrs_sdk"; -- the client SDK's basic#... IQs: binding, device list, location, bookmarks (mod_igrs_sdk.lua here)
}
plugin_paths = { dir.."/../../stubs/prosody" }
modules_disabled = {
	"posix";
	"s2s";
	"s2s_auth_certs";
}

-- In-band registration and SASL PLAIN without TLS, as the base service (Smack 3.2.1) uses them.
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
storage = "internal"

-- The XMPP domain of the base service (prefs "pref_host", appconfig igrs.server.host).
VirtualHost "devicelink.example"
