#!/usr/bin/env bash
# Starts the app under Robolectric (src/test/java/com/miui/cloudservice/StartApp.java): boots the
# Application from the manifest, opens the activity, prints its visible views, writes target/start.png.
# usage: scripts/start.sh [activity class, default the launcher] [intent action] [key=value,key=value]
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dactivity="${1:-}" -Daction="${2:-android.intent.action.MAIN}" -Dextras="${3:-}"
