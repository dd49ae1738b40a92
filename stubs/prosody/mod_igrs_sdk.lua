-- Stand-in for the IGRS cloud's "basic" IQs that the client SDK (com.beltenor.base.android,
-- factory.Igrs and its packets) sends to the server: user-device binding (basic#userbind,
-- basic#unbind), the user's device list (basic#user#devicesinfo[_state]), a device's location
-- (basic#modify#location) and the user's bookmarks (basic#bookmark#add/#get/#remove).
-- Every answer is computed from prosody's own accounts and rosters (a bound device and its user are
-- in each other's roster, subscription "both"), from the verify code the portal stand-in
-- (standin.portal.PortalStandIn, /device/register) keeps in the device account's private XML storage
-- (<igrs xmlns="...basic#userbind"><verifycode/></igrs>), and from two stores of this module: the
-- location a device set and the bookmarks a user added. Errors carry the text the SDK maps to its codes
-- (IgrsUtil.getRetFromErrorMessage): "deviceid-not-existed", "invalid-verify-code", "already-bound",
-- "bookmark-existed".

local st = require "util.stanza";
local usermanager = require "core.usermanager";
local rostermanager = require "core.rostermanager";

local host = module.host;
local NS = "http://www.igrs.org/spec2.0/basic#";
local locations = module:open_store("igrs_location");
local bookmark_store = module:open_store("igrs_bookmarks");
local private_storage = module:open_store("private", "map");

local BOOKMARK_FIELDS = { "title", "cid", "gid", "filesize", "type", "imgurl", "timestamp", "CP" };

-- Devices are the SDK's "d.<vendor>.<model>.<imei>" accounts and the base service's "#..." ACs.
local function is_device(node)
	return node ~= nil and (node:sub(1, 2) == "d." or node:sub(1, 1) == "#");
end

local function node_of(jid)
	return jid:match("^([^@/]+)@");
end

local function set_contact(username, contact, present)
	local roster = rostermanager.load_roster(username, host);
	if present then
		local item = roster[contact] or { groups = {} };
		item.subscription = "both";
		item.ask = nil;
		roster[contact] = item;
	else
		roster[contact] = nil;
	end
	rostermanager.save_roster(username, host, roster, contact);
	rostermanager.roster_push(username, host, contact);
end

local function bound(username, device)
	local item = rostermanager.load_roster(username, host)[device.."@"..host];
	return item ~= nil and item.subscription == "both";
end

local function online(node)
	local user = prosody.hosts[host].sessions[node];
	return user ~= nil and next(user.sessions) ~= nil;
end

-- The verify code the device registered with the portal, or nil.
local function verify_code(node)
	local data = private_storage:get(node, "igrs:"..NS.."userbind");
	return data and st.deserialize(data):get_child_text("verifycode");
end

-- SET <hardid/><softid/><verifycode/>: the sending user and the device account become bound when the
-- verify code is the device's.
module:hook("iq-set/host/"..NS.."userbind:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local hardid = stanza.tags[1]:get_child_text("hardid");
	if not hardid or hardid == "" then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "bad-request: no hardid"));
	elseif not usermanager.user_exists(hardid, host) then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found", "deviceid-not-existed"));
	elseif stanza.tags[1]:get_child_text("verifycode") ~= verify_code(hardid) then
		origin.send(st.error_reply(stanza, "modify", "not-acceptable", "invalid-verify-code"));
	elseif bound(origin.username, hardid) then
		origin.send(st.error_reply(stanza, "cancel", "conflict", "already-bound"));
	else
		set_contact(origin.username, hardid.."@"..host, true);
		set_contact(hardid, origin.username.."@"..host, true);
		origin.send(st.reply(stanza));
	end
	return true;
end);

-- SET <username/><hardid/><softid/><verifycode/>: undoes a binding of the sending user.
module:hook("iq-set/host/"..NS.."unbind:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local hardid = stanza.tags[1]:get_child_text("hardid");
	if not hardid or not bound(origin.username, hardid) then
		origin.send(st.error_reply(stanza, "cancel", "item-not-found", "not bound: "..tostring(hardid)));
	else
		set_contact(origin.username, hardid.."@"..host, false);
		set_contact(hardid, origin.username.."@"..host, false);
		origin.send(st.reply(stanza));
	end
	return true;
end);

-- GET: the devices bound to the sending user; "_state" adds whether each has a session now.
local function devices_info(event, with_state)
	local origin, stanza = event.origin, event.stanza;
	local reply = st.reply(stanza):tag("query", { xmlns = stanza.tags[1].attr.xmlns });
	local jids = {};
	for jid, item in pairs(rostermanager.load_roster(origin.username, host)) do
		if jid and is_device(node_of(jid)) and item.subscription == "both" then
			table.insert(jids, jid);
		end
	end
	table.sort(jids);
	for _, jid in ipairs(jids) do
		local node = node_of(jid);
		local item = rostermanager.load_roster(origin.username, host)[jid];
		local vendor, model = node:match("^d%.([^.]+)%.([^.]+)%.");
		local location = locations:get(node);
		reply:tag("device")
			:text_tag("hardid", node)
			:text_tag("softid", origin.username);
		if vendor then
			reply:text_tag("vendor", vendor):text_tag("model", model);
		end
		if location then
			reply:text_tag("location", location.location);
		end
		if item.name then
			reply:text_tag("name", item.name);
		end
		if with_state then
			reply:text_tag("status", online(node) and "online" or "offline");
		end
		reply:up();
	end
	origin.send(reply);
	return true;
end

module:hook("iq-get/host/"..NS.."user#devicesinfo:query", function(event)
	return devices_info(event, false);
end);

module:hook("iq-get/host/"..NS.."user#devicesinfo_state:query", function(event)
	return devices_info(event, true);
end);

-- SET <location/> from a device's own connection.
module:hook("iq-set/host/"..NS.."modify#location:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local location = stanza.tags[1]:get_child_text("location");
	if not location then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "bad-request: no location"));
	else
		locations:set(origin.username, { location = location });
		origin.send(st.reply(stanza));
	end
	return true;
end);

-- SET <bookmark><data>fields</data></bookmark>: stored with a new id and the time; a cid the user
-- already keeps is refused.
module:hook("iq-set/host/"..NS.."bookmark#add:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local bookmark = stanza.tags[1]:get_child("bookmark");
	local data = bookmark and bookmark:get_child("data");
	if not data then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "bad-request: no bookmark data"));
		return true;
	end
	local kept = bookmark_store:get(origin.username) or { next = 1, list = {} };
	local entry = { id = tostring(kept.next), createat = os.date("!%Y-%m-%d %H:%M:%S") };
	for _, field in ipairs(BOOKMARK_FIELDS) do
		entry[field] = data:get_child_text(field) or "";
	end
	for _, other in ipairs(kept.list) do
		if other.cid == entry.cid then
			origin.send(st.error_reply(stanza, "cancel", "conflict", "bookmark-existed"));
			return true;
		end
	end
	kept.next = kept.next + 1;
	table.insert(kept.list, entry);
	bookmark_store:set(origin.username, kept);
	origin.send(st.reply(stanza));
	return true;
end);

-- GET: the user's bookmarks in the order they were added.
module:hook("iq-get/host/"..NS.."bookmark#get:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local kept = bookmark_store:get(origin.username) or { list = {} };
	local reply = st.reply(stanza):tag("query", { xmlns = NS.."bookmark#get" });
	for _, entry in ipairs(kept.list) do
		reply:tag("bookmark"):text_tag("id", entry.id):tag("data");
		for _, field in ipairs(BOOKMARK_FIELDS) do
			reply:text_tag(field, entry[field]);
		end
		reply:up():text_tag("createat", entry.createat):up();
	end
	origin.send(reply);
	return true;
end);

-- SET <bookmark><id/></bookmark>: removes that bookmark of the user.
module:hook("iq-set/host/"..NS.."bookmark#remove:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local bookmark = stanza.tags[1]:get_child("bookmark");
	local id = bookmark and bookmark:get_child_text("id");
	local kept = bookmark_store:get(origin.username) or { list = {} };
	for i, entry in ipairs(kept.list) do
		if entry.id == id then
			table.remove(kept.list, i);
			bookmark_store:set(origin.username, kept);
			origin.send(st.reply(stanza));
			return true;
		end
	end
	origin.send(st.error_reply(stanza, "cancel", "item-not-found", "no bookmark "..tostring(id)));
	return true;
end);
