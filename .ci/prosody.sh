#!/bin/bash
# Starts the XMPP server for the notification agent's Jabber client: Debian's prosody (installed
# here if missing) on 127.0.0.1:15222 only, Jabber domain "localhost", with the test accounts
# notifyagent/notifyagent and recipient/recipient. Data and log go to /tmp/kaos-prosody, the PID to
# /tmp/kaos-prosody/prosody.pid; stop it with: kill $(cat /tmp/kaos-prosody/prosody.pid)
# Each start begins on an empty data folder (no stored rosters), with the two accounts registered afresh.
set -e
cd "$(dirname "$0")/.."
CFG="$PWD/src/test/resources/prosody/prosody.cfg.lua"
DIR=/tmp/kaos-prosody
PIDFILE=$DIR/prosody.pid
if ! command -v prosody >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends prosody
fi
mkdir -p $DIR/data $DIR/certs
if [ -f $PIDFILE ] && kill -0 "$(cat $PIDFILE)" 2>/dev/null; then
    echo "prosody already running (PID $(cat $PIDFILE))"
    exit 0
fi
rm -rf $DIR/data && mkdir -p $DIR/data
for u in notifyagent recipient; do
    prosodyctl --config "$CFG" register $u localhost $u >>$DIR/prosodyctl.log 2>&1
done
nohup prosody -F --config "$CFG" >$DIR/stdout.log 2>&1 </dev/null &
echo $! >$PIDFILE
for i in $(seq 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/15222) 2>/dev/null; then
        echo "prosody up on 127.0.0.1:15222 (PID $(cat $PIDFILE))"
        exit 0
    fi
    sleep 0.2
done
echo "prosody did not start; see $DIR/prosody.log" >&2
exit 1
