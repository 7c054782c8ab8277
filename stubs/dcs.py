#!/usr/bin/env python3
"""Stand-in for the DCS engine (digital cross-connect system) that L1 BERT's DcsEngine drives on
http://localhost:29080/v1/dcs/testcircuit: it gives a test port access to a DS1 circuit of the
cross-connect, to monitor it or to split it for a test.

The real DCS connects test access to its circuits. This one keeps the circuit each test port was
asked to connect and answers from that, always with HTTP 200 and {"status", "message", "connside"}
(status "0" when done, "1" with the reason otherwise):
- POST .../monitor {seldigroup, testport, tapnumber, fad, splitdirection, ...}: the test port
  monitors the circuit seldigroup; a port already on another circuit is refused. connside is the
  circuit's cross-connected side: here digroups are cross-connected in pairs, the AID ending in an
  odd number with the next one (1-1-1-1 with 1-1-1-2, and back).
- POST .../split {testport, splitdirection, ...}: splits the circuit the test port monitors.
- PUT .../stop {seldigroup, testport, ...}: releases the test port from that circuit.
Every command and the circuits held after it go to stderr. Port: $DCS_PORT (default 29080).
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(os.environ.get("DCS_PORT", "29080"))
BASE = "/v1/dcs/testcircuit/"
LOCK = threading.Lock()
# test port -> {"seldigroup", "connside", "access" (monitor|split), "fad", "splitdirection", "tapnumber"}
CIRCUITS = {}


def reply(status, message, connside=None):
    return {"status": status, "message": message, "connside": connside}


def cross_connected(aid):
    head, _, last = aid.rpartition("-")
    if not head or not last.isdigit():
        return None
    number = int(last)
    return "%s-%d" % (head, number + 1 if number % 2 else number - 1)


def command(name, circuit):
    port = circuit.get("testport")
    if not isinstance(port, int) or port < 1:
        return reply("1", "invalid test port %s" % port)
    held = CIRCUITS.get(port)
    aid = circuit.get("seldigroup")
    if name == "monitor":
        if not aid:
            return reply("1", "no circuit selected")
        if held and held["seldigroup"] != aid:
            return reply("1", "test port %d is on circuit %s" % (port, held["seldigroup"]))
        connside = cross_connected(aid)
        if connside is None:
            return reply("1", "circuit %s is not cross-connected" % aid)
        CIRCUITS[port] = {"seldigroup": aid, "connside": connside, "access": "monitor",
                          "fad": circuit.get("fad"), "splitdirection": circuit.get("splitdirection"),
                          "tapnumber": circuit.get("tapnumber")}
        return reply("0", "test port %d monitors %s (%s)" % (port, aid, circuit.get("splitdirection")), connside)
    if name == "split":
        if not held:
            return reply("1", "test port %d has no circuit to split" % port)
        held.update(access="split", splitdirection=circuit.get("splitdirection"))
        return reply("0", "test port %d splits %s (%s)" % (port, held["seldigroup"], held["splitdirection"]),
                     held["connside"])
    if name == "stop":
        if not held or (aid and held["seldigroup"] != aid):
            return reply("1", "test port %d is not on circuit %s" % (port, aid))
        del CIRCUITS[port]
        return reply("0", "test port %d released %s" % (port, held["seldigroup"]))
    return None


class Handler(BaseHTTPRequestHandler):
    def _serve(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            circuit = json.loads(self.rfile.read(length)) if length else {}
        except ValueError:
            circuit = None
        name = self.path.split("?")[0][len(BASE):] if self.path.startswith(BASE) else None
        answer = None
        if isinstance(circuit, dict) and (name, method) in (("monitor", "POST"), ("split", "POST"), ("stop", "PUT")):
            with LOCK:
                answer = command(name, circuit)
                sys.stderr.write("%s %s -> %s; circuits %s\n" % (name, json.dumps(circuit), answer["message"],
                                                                json.dumps(CIRCUITS)))
        status = 200 if answer else 404
        data = json.dumps(answer or {"error": "unknown request %s %s" % (method, self.path)}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        self._serve("POST")

    def do_PUT(self):
        self._serve("PUT")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))


if __name__ == "__main__":
    sys.stderr.write("DCS on port %d\n" % PORT)
    ThreadingHTTPServer(("0.0.0.0", PORT), Handler).serve_forever()
