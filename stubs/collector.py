#!/usr/bin/env python3
"""Stand-in for the results collector service that the sequencer pushes task results to.

The real collector stores and forwards the result tables of every task. This one takes them:
PUT /taskresults/register/v2/{id} registers a task (200), POST /taskresults/{id}[/...] takes a
result document (200) and writes it, one JSON line per push, to the collector log for a user to read.
Port: argument 1 (default 60002, the sequencer's LMAP.resultsListeningPort); log: argument 2.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 60002
LOG = sys.argv[2] if len(sys.argv) > 2 else "collector.log"
registered = set()


class Handler(BaseHTTPRequestHandler):
    def _body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length).decode("utf-8") if length else ""

    def _reply(self, status, obj=None):
        data = json.dumps(obj).encode() if obj is not None else b""
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def _log(self, entry):
        with open(LOG, "a") as log:
            log.write(json.dumps(entry) + "\n")

    def do_PUT(self):
        parts = self.path.strip("/").split("/")
        self._body()
        if parts[:3] == ["taskresults", "register", "v2"] and len(parts) == 4:
            registered.add(parts[3])
            self._log({"register": parts[3]})
            self._reply(200, {"registered": parts[3]})
        else:
            self._reply(404)

    def do_POST(self):
        parts = self.path.strip("/").split("/")
        body = self._body()
        if parts[0] != "taskresults" or len(parts) < 2:
            self._reply(404)
            return
        try:
            results = json.loads(body)
        except ValueError:
            self._reply(400, {"error": "not JSON"})
            return
        self._log({"task": parts[1], "path": self.path, "registered": parts[1] in registered,
                   "results": results})
        self._reply(200)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("0.0.0.0", PORT), Handler).serve_forever()
