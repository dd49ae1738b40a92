#!/bin/bash
# Starts the servers the tests need that run outside the JVM: prosody (stubs/prosody/start.sh).
# The REST portal stand-in (standin.portal.PortalStandIn) is started in-process by the tests.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
"$here/prosody/start.sh"
