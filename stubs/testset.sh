#!/bin/sh
# Starts the stand-ins of the test set and of the results collector (see README, "Stand-ins"), then
# the service or a command, and stops the stand-ins when that ends.
#   stubs/testset.sh serve [map2100|mts]      the service (target/*.jar) in the foreground
#   stubs/testset.sh run [map2100|mts] CMD... CMD, e.g. the tests
# map2100 (default) installs the MAP-2100 system.properties, mts the one of another model.
# State and logs go to $TESTSET_DIR (default /tmp/testset): collector.log, engine.log, cmsend.log.
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
MODE=$1; shift
MODEL=map2100
case "$1" in map2100|mts) MODEL=$1; shift ;; esac
export TESTSET_DIR="${TESTSET_DIR:-/tmp/testset}"
export PATH="$STUBS/bin:$PATH"

# The test set's files, where the service reads them.
CONF=/acterna/storage/export/bert/workflows/test_controller
CFG=/acterna/storage/bert/export/workflows/test_controller
mkdir -p "$CONF" "$CFG"
cp "$STUBS/files/system.properties.$MODEL" "$CONF/system.properties"
cp "$STUBS/files/l1bert.cfg" "$STUBS/files/truespeed.cfg" "$CFG/"

rm -rf "$TESTSET_DIR"; mkdir -p "$TESTSET_DIR"
PIDS=""
trap 'kill $PIDS 2>/dev/null' EXIT INT TERM
start() { # log-name program args...
    log=$1; shift
    python3 "$@" >>"$TESTSET_DIR/$log" 2>&1 &
    PIDS="$PIDS $!"
}
start collector.log "$STUBS/collector.py" 60002 "$TESTSET_DIR/collector.log"
start engine.log "$STUBS/testengine/httpserver.py"
PORTS="60002 27080"
[ -f "$STUBS/tcpengine.py" ] && { start tcpengine.log "$STUBS/tcpengine.py"; PORTS="$PORTS 28080"; }
[ -f "$STUBS/dcs.py" ] && { start dcs.log "$STUBS/dcs.py"; PORTS="$PORTS 29080"; }
for port in $PORTS; do
    tries=0
    until python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null; do
        tries=$((tries + 1)); [ $tries -lt 100 ] || { echo "no stand-in on port $port" >&2; exit 1; }
        sleep 0.2
    done
done

# The test set boots with its controller application on port 1.
cmsend bertgui_ui cmd launch_app L4StreamsOffloadController, 1 >/dev/null

case "$MODE" in
    serve) java -jar "$(dirname "$STUBS")"/target/sequencer-*.jar ;;
    run) "$@" ;;
    *) echo "usage: $0 serve|run [map2100|mts] [command...]" >&2; exit 2 ;;
esac
