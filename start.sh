#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window, with the game portal stand-in of stubs/
# on this machine; the game reaches the portal through the JVM's HTTP proxy setting.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
CP="target/classes:$(cat target/classpath.txt)"
PORT=${PORTAL_PORT:-8089}
java -cp "$CP" PortalStub "$PORT" stubs/portal &
PORTAL=$!
trap 'kill $PORTAL 2>/dev/null' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main --appclassloader system tanksMidlet
