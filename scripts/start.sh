#!/usr/bin/env bash
# Starts the app under Robolectric (src/test/java/com/miui/cloudservice/StartApp.java): boots the
# Application from the manifest, opens the activity, prints its visible views, writes target/start.png.
# usage: scripts/start.sh [activity class, default the launcher] [intent action] [key=value,key=value] [user id]
# A user id starts the local cloud server (stubs/localserver) and signs that user in first.
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test ${BUILD_DIR:+-Dbuild.dir=$BUILD_DIR} -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dactivity="${1:-}" -Daction="${2:-android.intent.action.MAIN}" -Dextras="${3:-}" -Daccount="${4:-}"
