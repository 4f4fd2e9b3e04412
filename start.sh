#!/usr/bin/env bash
# Starts the app here: the stub server from stubs/ with its sample data on this machine, then the
# launcher, which runs Splash in Robolectric against it and prints what the main screen shows.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
java stubs/stubserver/StubServer.java "$port" stubs/data/areas.json stubs/data/jurisdictions.csv &
trap 'kill $!' EXIT
mvn -B -q test -Dtest=AppLauncher -Dfirebans.url="http://127.0.0.1:$port/"
