#!/bin/bash
# Starts Debian's prosody with stubs/prosody/prosody.cfg.lua in the background, with data, pid and
# log under the project's target/prosody, and waits until c2s port 5222 on 127.0.0.1 accepts.
# Calling it again while that prosody runs does nothing. Stop it: kill "$(cat target/prosody/prosody.pid)".
set -euo pipefail

here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
export STANDIN_PROSODY_DIR="$root/target/prosody"
pidfile="$STANDIN_PROSODY_DIR/prosody.pid"

port_open() {
	(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

running() {
	[ -f "$pidfile" ] && grep -qa prosody "/proc/$(cat "$pidfile")/cmdline" 2>/dev/null
}

mkdir -p "$STANDIN_PROSODY_DIR/data" "$STANDIN_PROSODY_DIR/certs"
if ! running; then
	if port_open; then
		echo "prosody: 127.0.0.1:5222 is already taken by a process not started from $pidfile" >&2
		exit 1
	fi
	setsid prosody -F --config "$here/prosody.cfg.lua" \
		>>"$STANDIN_PROSODY_DIR/prosody.out" 2>&1 </dev/null &
	echo $! >"$pidfile"
fi

for _ in $(seq 1 100); do
	if port_open; then
		exit 0
	fi
	if ! running; then
		echo "prosody stopped; see $STANDIN_PROSODY_DIR/prosody.log and prosody.out" >&2
		tail -n 20 "$STANDIN_PROSODY_DIR/prosody.out" "$STANDIN_PROSODY_DIR/prosody.log" >&2 || true
		exit 1
	fi
	sleep 0.2
done
echo "prosody did not open 127.0.0.1:5222 within 20 s" >&2
exit 1
