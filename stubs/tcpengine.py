#!/usr/bin/env python3
"""Stand-in for the TCP engine (TrueSpeed): the REST server a test set runs on port 28080 at
http://<addr>:28080/truespeed/tcpcontroller/rest/v2/<id>, in front of its TCP traffic (iperf).

Each <id> is one engine resource; a TrueSpeed task drives two of them, engine A as <schedule id>
and engine B as <schedule id + 1>, so both may live here on one address. Paths under <id>:
  PUT    ?test-ip=<ip>   (re)creates the resource (201); its first result is READY with localIp <ip>
  PUT    /configs        a list of setups: state START (mode SERVER listens, mode CLIENT connects to
                         the listening server at remoteIp:serverPort) or STOP
  GET    /results        the results as a list; the ETag counts them, and with If-None-Match only
                         the newer ones come back (304 when there are none)
  GET    /iperfstate     "Running" while the resource is started, else "Stopped"
  GET    /system         this machine's CPU load and free memory, as a CpuState
  DELETE                 removes the resource
A resource not created by PUT is created on first use with localIp 127.0.0.1.

The real engine measures real TCP traffic. This one computes it: while a client is connected,
both it and its server get one RUNNING result per second, for the client's txTime seconds, from
the window size, connections, MSS and bandwidth (bits/s, 0 = none) the client was configured with
(the smaller of the two ends' windows) and the path set in the settings file:
  bandwidth  path rate in Mbps at the Ethernet level (default 100); the TCP payload can carry
             bandwidth * mss / (mss + 78): 40 bytes of TCP/IP and 38 of Ethernet per frame
  rtt        round trip time of the empty path in ms (default 20)
  mtu        largest IP packet the path carries (default 1500); bigger segments never arrive
  buffer     bytes the bottleneck can queue (default 131072)
A window * connections below what the path holds at full rate (rate * rtt) gives that rate at
the path's RTT; more fills the queue, adding queue / rate to the RTT; what the queue cannot hold
is dropped and retransmitted each second, which costs its share of the throughput. delayStart
is not modelled. A flow ends after txTime seconds or on STOP (the client then reports READY);
a stopped server reports READY.

Settings file: argument 1, default tcpengine.cfg beside this file (key=value lines, # comments);
missing keys keep their defaults. Port: $TCPENGINE_PORT (default 28080). Log: stderr.
"""
import json
import math
import os
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT = int(os.environ.get("TCPENGINE_PORT", "28080"))
PREFIX = "/truespeed/tcpcontroller/rest/v2/"
SETTINGS = {"bandwidth": 100.0, "rtt": 20.0, "mtu": 1500, "buffer": 131072}
LOCK = threading.RLock()
# id -> {"id", "ip", "gen", "results", "setups", "started", "flow"}
RESOURCES = {}


def load_settings(path):
    if os.path.exists(path):
        with open(path) as cfg:
            for line in cfg:
                key, _, value = line.split("#")[0].partition("=")
                if key.strip() in SETTINGS:
                    SETTINGS[key.strip()] = type(SETTINGS[key.strip()])(float(value))


def log(text):
    sys.stderr.write(time.strftime("%H:%M:%S ") + text + "\n")
    sys.stderr.flush()


def resource(rid, ip="127.0.0.1"):
    if rid not in RESOURCES:
        RESOURCES[rid] = {"id": rid, "ip": ip, "gen": 0, "results": [], "setups": None,
                          "started": False, "flow": None}
        append(RESOURCES[rid], result(RESOURCES[rid], "READY"))
    return RESOURCES[rid]


def result(res, state, **figures):
    entry = {"type": "EngineTCPResults", "state": state, "localIp": res["ip"], "privateIp": res["ip"],
             "sequenceNumber": 0, "throughputAvg": 0.0, "throughputCur": 0.0, "throughputPeak": 0.0,
             "currentTxBytes": 0, "totalTxBytes": 0, "rtdAlgorithm": "VEGAS", "rtdCur": 0.0,
             "rtdAvg": 0.0, "rtdMin": 0.0, "rtdMax": 0.0, "message": "", "retransmitFramesCur": 0,
             "retransmitFramesTotal": 0, "mss": 0, "mtu": 0}
    entry.update(figures)
    return entry


def append(res, entry):
    res["results"].append(entry)


def path_figures(window, connections, mss, rate_bps):
    """One second of the flow: (throughput Mbps, RTT ms, bytes sent, segments retransmitted)."""
    rtt = SETTINGS["rtt"]
    if mss + 40 > SETTINGS["mtu"]:
        return 0.0, rtt, 0, 0
    payload_rate = SETTINGS["bandwidth"] * mss / (mss + 78.0)
    if rate_bps > 0:
        payload_rate = min(payload_rate, rate_bps / 1e6)
    in_flight = window * max(connections, 1)
    held = payload_rate * rtt * 125.0          # Mbps * ms * 125 = bytes
    if in_flight <= held:
        throughput = in_flight * 8 / (rtt * 1000.0)
        return throughput, rtt, int(round(throughput * 125000)), 0
    queue = in_flight - held
    retransmits = 0
    if queue > SETTINGS["buffer"]:
        retransmits = int(math.ceil((queue - SETTINGS["buffer"]) / mss))
        queue = SETTINGS["buffer"]
    sent = int(round(payload_rate * 125000))
    return (sent - retransmits * mss) * 8 / 1e6, rtt + queue / (payload_rate * 125.0), sent, retransmits


def start(res, setup):
    end_flow(res)
    res["gen"] += 1
    res["results"] = []
    res["setups"] = setup
    res["started"] = True
    log("%s: START %s %s window=%s connections=%s mss=%s port=%s remote=%s txTime=%s bandwidth=%s" % (
        res["id"], setup.get("mode"), setup.get("direction"), setup.get("windowSize"),
        setup.get("connections"), setup.get("mss"), setup.get("serverPort"), setup.get("remoteIp"),
        setup.get("txTime"), setup.get("bandwidth")))
    if setup.get("mode") != "CLIENT":
        return
    servers = [r for r in RESOURCES.values() if r is not res and r["started"] and r["flow"] is None
               and r["setups"].get("mode") == "SERVER" and r["ip"] == setup.get("remoteIp")
               and r["setups"].get("serverPort") == setup.get("serverPort")]
    if not servers:
        res["started"] = False
        append(res, result(res, "FAILED", message="Connection refused by %s:%s" % (
            setup.get("remoteIp"), setup.get("serverPort"))))
        log("%s: no server at %s:%s" % (res["id"], setup.get("remoteIp"), setup.get("serverPort")))
        return
    server = servers[0]
    mss = setup.get("mss") or 1460
    window = min(setup.get("windowSize") or 0, server["setups"].get("windowSize") or setup.get("windowSize") or 0)
    flow = {"client": res, "server": server, "start": time.time(), "seconds": 0,
            "txTime": setup.get("txTime") or 0, "mss": mss,
            "figures": path_figures(window, setup.get("connections") or 1, mss, setup.get("bandwidth") or 0),
            "sum": {"throughput": 0.0, "rtt": 0.0, "sent": 0, "retransmits": 0, "peak": 0.0}}
    res["flow"] = server["flow"] = flow
    log("flow %s -> %s: window=%d x %s, mss=%d: %.3f Mbps, rtt %.3f ms, %d bytes/s, %d retransmits/s" % (
        res["id"], server["id"], window, setup.get("connections"), mss, *flow["figures"]))


def advance():
    now = time.time()
    for flow in {id(r["flow"]): r["flow"] for r in RESOURCES.values() if r["flow"]}.values():
        due = min(flow["txTime"], int(now - flow["start"]))
        while flow["seconds"] < due:
            flow["seconds"] += 1
            throughput, rtt, sent, retransmits = flow["figures"]
            total = flow["sum"]
            total["throughput"] += throughput
            total["rtt"] += rtt
            total["sent"] += sent
            total["retransmits"] += retransmits
            total["peak"] = max(total["peak"], throughput)
            n = flow["seconds"]
            for res in (flow["client"], flow["server"]):
                append(res, result(res, "RUNNING", sequenceNumber=n, throughputCur=throughput,
                                   throughputAvg=total["throughput"] / n, throughputPeak=total["peak"],
                                   currentTxBytes=sent, totalTxBytes=total["sent"], rtdCur=rtt,
                                   rtdAvg=total["rtt"] / n, rtdMin=rtt, rtdMax=rtt,
                                   retransmitFramesCur=retransmits,
                                   retransmitFramesTotal=total["retransmits"],
                                   mss=flow["mss"], mtu=flow["mss"] + 40))
        if flow["seconds"] >= flow["txTime"]:
            end_flow(flow["client"])


def ready(res):
    """The resource's last result again, as READY (its totals stay readable after the run)."""
    last = res["results"][-1] if res["results"] else None
    if last is not None and last["state"] == "RUNNING":
        append(res, dict(last, state="READY"))


def end_flow(res):
    flow = res["flow"]
    if flow is None:
        return
    flow["client"]["flow"] = flow["server"]["flow"] = None
    flow["client"]["started"] = False
    ready(flow["client"])
    log("flow %s -> %s ended after %d s" % (flow["client"]["id"], flow["server"]["id"], flow["seconds"]))


def stop(res):
    end_flow(res)
    res["started"] = False
    ready(res)
    log("%s: STOP" % res["id"])


def system_state():
    load = os.getloadavg()[0] * 100.0 / (os.cpu_count() or 1)
    free = 0.0
    with open("/proc/meminfo") as meminfo:
        for line in meminfo:
            if line.startswith("MemAvailable:"):
                free = float(line.split()[1]) / 1024.0
    return [{"type": "CpuState", "cpuUsage": round(load, 1), "memFree": round(free, 1)}]


def handle(method, path, query, body, headers):
    if not path.startswith(PREFIX):
        return 404, {"error": "unknown path " + path}
    rid, _, sub = path[len(PREFIX):].partition("/")
    with LOCK:
        advance()
        if sub == "" and method == "PUT":
            if rid in RESOURCES:
                end_flow(RESOURCES.pop(rid))
            resource(rid, (query.get("test-ip") or [""])[0] or "127.0.0.1")
            log("%s: created, test ip %s" % (rid, RESOURCES[rid]["ip"]))
            return 201, None
        if sub == "" and method == "DELETE":
            if rid not in RESOURCES:
                return 404, {"error": "no resource " + rid}
            end_flow(RESOURCES.pop(rid))
            log("%s: deleted" % rid)
            return 204, None
        res = resource(rid)
        if sub == "configs" and method == "PUT":
            for setup in body if isinstance(body, list) else []:
                if setup.get("state") == "START":
                    start(res, setup)
                else:
                    stop(res)
            return 200, body
        if sub == "results" and method == "GET":
            seen = (headers.get("If-None-Match") or "").replace("W/", "").strip('"').split("-")
            since = int(seen[1]) if len(seen) == 2 and seen[0] == str(res["gen"]) else 0
            etag = '"%d-%d"' % (res["gen"], len(res["results"]))
            if since >= len(res["results"]) and since > 0:
                return 304, None, {"ETag": etag}
            return 200, res["results"][since:], {"ETag": etag}
        if sub == "iperfstate" and method == "GET":
            return 200, "Running" if res["started"] else "Stopped"
        if sub == "system" and method == "GET":
            return 200, system_state()
    return 404, {"error": "unknown path " + path}


class Handler(BaseHTTPRequestHandler):
    def _serve(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw) if raw else None
        except ValueError:
            body = None
        url = urlparse(self.path)
        status, reply, *headers = handle(method, url.path, parse_qs(url.query), body, self.headers)
        if isinstance(reply, str):
            data, kind = reply.encode(), "text/plain"
        else:
            data, kind = (json.dumps(reply).encode() if reply is not None else b""), "application/json"
        self.send_response(status)
        for name, value in (headers[0] if headers else {}).items():
            self.send_header(name, value)
        if data:
            self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self._serve("GET")

    def do_PUT(self):
        self._serve("PUT")

    def do_DELETE(self):
        self._serve("DELETE")

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    load_settings(sys.argv[1] if len(sys.argv) > 1 else
                  os.path.join(os.path.dirname(os.path.abspath(__file__)), "tcpengine.cfg"))
    log("TCP engine on port %d, path %s" % (PORT, json.dumps(SETTINGS)))
    ThreadingHTTPServer(("0.0.0.0", PORT), Handler).serve_forever()
