#!/usr/bin/env bash
# Starts the app: the server stand-in on 127.0.0.1 with an account, then the app under Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
ACCOUNT=${ACCOUNT:-13800000001}
PASSWORD=${PASSWORD:-123456}
mvn -B -q -DskipTests compile
java -cp target/classes appserver.AppServer --port 18080 --account "$ACCOUNT:$PASSWORD" --version 1 &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -B -q test -Pstart -Dstart.account="$ACCOUNT" -Dstart.password="$PASSWORD"
