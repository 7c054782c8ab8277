#!/usr/bin/env python3
"""Stand-in for the test set's test engine: the restconf server that the test set runs as
httpserver.py on port 27080, in front of its traffic generator and analyser.

The real engine drives the test set's hardware. This one keeps, per test, what it was configured
with and what it was asked to do, and answers from that. This file holds the engine's own settings
and its tests (create, delete); the modules beside it answer the rest of the paths:
streams.py (Ethernet/IP streams, Y.1564 and RFC 2544) and sonet.py (DS1/SONET, L1 BERT).
Each module has handle(method, path, body, headers) -> (status, reply[, reply headers]) or None
when the path is not its own, may read TESTS, and may have delete_test(test_id). Port: $TESTENGINE_PORT (default 27080). An argument, as MTSUtils passes the
controller application's name, is accepted and logged.
"""
import importlib
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(os.environ.get("TESTENGINE_PORT", "27080"))
LOCK = threading.RLock()
ENGINE = {"test_mode": None}
# test id -> {"id", "layer", "app"}, as created by POST testengine:tests/configs
TESTS = {}

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
MODULES = [importlib.import_module(name) for name in ("streams", "sonet")
           if os.path.exists(os.path.join(os.path.dirname(os.path.abspath(__file__)), name + ".py"))]


def handle(method, path, body, headers):
    with LOCK:
        if path == "/restconf/data/testengine:configs":
            if method == "PUT":
                ENGINE.update(body or {})
            return 200, ENGINE
        if path == "/restconf/data/testengine:tests/configs" and method == "POST":
            test_id = body.get("id") or 0
            if test_id <= 0 or test_id in TESTS:
                test_id = max(list(TESTS) + [0]) + 1
            TESTS[test_id] = {"id": test_id, "layer": body.get("layer"), "app": body.get("app")}
            return 200, TESTS[test_id]
        if path.startswith("/restconf/data/testengine:tests/test=") and method == "DELETE":
            test_id = int(path.rsplit("=", 1)[1])
            for module in MODULES:
                if hasattr(module, "delete_test"):
                    module.delete_test(test_id)
            return (204, None) if TESTS.pop(test_id, None) else (404, {"error": "no test %d" % test_id})
        for module in MODULES:
            answer = module.handle(method, path, body, headers)
            if answer is not None:
                return answer
    return 404, {"error": "unknown path " + path}


class Handler(BaseHTTPRequestHandler):
    def _serve(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw) if raw else None
        except ValueError:
            body = None
        status, reply, *headers = handle(method, self.path.split("?")[0], body, self.headers)
        data = json.dumps(reply).encode() if reply is not None else b""
        self.send_response(status)
        for name, value in (headers[0] if headers else {}).items():
            self.send_header(name, value)
        if data:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self._serve("GET")

    def do_PUT(self):
        self._serve("PUT")

    def do_POST(self):
        self._serve("POST")

    def do_DELETE(self):
        self._serve("DELETE")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s\n" % (fmt % args))


if __name__ == "__main__":
    sys.stderr.write("test engine on port %d %s\n" % (PORT, " ".join(sys.argv[1:])))
    ThreadingHTTPServer(("0.0.0.0", PORT), Handler).serve_forever()
