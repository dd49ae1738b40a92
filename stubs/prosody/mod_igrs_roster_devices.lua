-- Stand-in for the product cloud's answer to the roster-devices query of the base service
-- (stubs/java RosterDevicesPacket: <iq type="get"><query xmlns="http://www.igrs.org/roster#devices"/>).
-- It answers from what each device account published in its private XML storage (XEP-0049,
-- mod_private): <device xmlns="http://www.igrs.org/roster#devices"><type/><vendor/><model/></device>.
-- One <item jid type vendor model/> per contact of the asker's roster that published details.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local rostermanager = require "core.rostermanager";

local xmlns_devices = "http://www.igrs.org/roster#devices";
local private_storage = module:open_store("private", "map");

local function child_text(device, name)
	for _, child in ipairs(device.tags) do
		if child.name == name then
			return child:get_text();
		end
	end
end

module:hook("iq-get/self/"..xmlns_devices..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):query(xmlns_devices);
	local roster = rostermanager.load_roster(origin.username, origin.host) or {};
	for contact in pairs(roster) do
		-- roster[false] holds the roster's own metadata
		local node, host;
		if contact then
			node, host = jid_split(contact);
		end
		if node and host == module.host then
			local data = private_storage:get(node, "device:"..xmlns_devices);
			if data then
				local device = st.deserialize(data);
				reply:tag("item", { jid = contact, type = child_text(device, "type"),
					vendor = child_text(device, "vendor"), model = child_text(device, "model") }):up();
			end
		end
	end
	origin.send(reply);
	return true;
end);
