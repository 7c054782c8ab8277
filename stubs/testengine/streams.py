"""Ethernet/IP streams of the test engine stand-in (see httpserver.py): the paths the Y.1564 and
RFC 2544 engine clients (wf/y1564/TestEngineBase and its L2/L3/L4 engines, wf/rfc2544) call.

On the test set these streams are sent and received by its traffic generator. Here every test of
the engine shares one port. The engine keeps, per test and per stream, what it was configured with
and what it was asked to do, and computes the stats from that:
- a stream that transmits sends frames at its configured rate ("bandwidth", bits per second on
  the line, i.e. counting 20 bytes of preamble and gap per frame) for as long as its test transmits;
  with "burst_kbytes" above 0 it sends that many kilobytes (1000 bytes) of whole frames from each
  start-tx, then stops;
- what it sends crosses a path that carries up to $TESTENGINE_PATH_MBPS (default 1000) of line rate
  per stream; what comes faster waits in the path's buffer of $TESTENGINE_PATH_BUFFER_KBYTES
  (default 128) kilobytes, and what overflows the buffer is lost (the receiver's lost_packet_count);
- what crosses comes back to the same stream while its far end is looped up: the test has a loop
  up, or an earlier test looped up the device the stream sends to (its IPv4, else MAC destination)
  and no loop down has named that test since, as a looped device stays looped when the test that
  looped it is deleted. Otherwise it reaches the stream of the same id of any other test that
  receives and whose filters accept it (ether type, VLAN id, IPv4 source and destination; MAC
  addresses are not matched, as the tests share one port), as in a two-engine run on one test set;
- the round trip delay is the time to put a frame on the line twice at the line rate, plus the
  time it waited in the path's buffer; a frame's delay variation (fdv) is its delay less the least
  delay the stream saw.
Counters move in time slices: settle() adds to every stream what the current state gives for the
time since the last slice, before anything changes the state or is read.

Paths (under /restconf):
  GET  data/testengine:test/test=N/stats                 the test's port: link, addresses, tx_ready
  POST data/testengine:streams/configs                   {"id", "test_id"} adds a stream to test N
  PUT  data/testengine:streams/test=N/stream=M/configs   {"stream": EngineStreamConfig}
  GET  data/testengine:streams/test=N/stream=M/configs
  GET  data/testengine:streams/test=N/stream=M/stats     [EngineStreamResults], ETag / If-None-Match
  POST operations/testengine:action                      {"testengine:input": {"test-id", "<action>"}}
  POST operations/testengine:stream-action               loop UP / DOWN on a stream of a test
"""
import hashlib
import json
import math
import os
import re
import sys
import time

# The engine's tests, as httpserver.py (run as the main program) keeps them.
TESTS = (sys.modules.get("httpserver") or sys.modules["__main__"]).TESTS
# test id -> per-test state of this module:
#   {"tx": bool, "rx": bool, "loop": bool, "loop_device": str, "streams": {stream id: stream}}
# stream: {"id", "test_id", "config": the EngineStreamConfig as sent (wire names),
#          "tx_frames", "tx_bytes", "rx_frames", "rx_bytes", "rx_l1_bps", "rx_l2_bps",
#          "burst_left": frames of the burst still to send (None: no burst), "queue": its frames in
#          the path's buffer, "crossed": what crossed the path in the last slice (see cross_path),
#          "rx_lost", "rx_waits": [least, most, sum] of the received frames' waits in microseconds}
STATE = {}
LAST_SETTLE = [time.time()]
PREAMBLE_AND_GAP = 20
SYSTEM_PROPERTIES = "/acterna/storage/export/bert/workflows/test_controller/system.properties"
# The path to the far end: the line rate it carries per stream, and its buffer, in bits.
PATH_BPS = float(os.environ.get("TESTENGINE_PATH_MBPS", "1000")) * 1e6
PATH_BUFFER_BITS = float(os.environ.get("TESTENGINE_PATH_BUFFER_KBYTES", "128")) * 8000
# test id -> the device its loop up looped; kept until a loop down names the test id.
LOOPS = {}
ACTIONS = ("start-tx", "stop-tx", "start-rx", "stop-rx", "clear-tx-stats", "clear-rx-stats")


def line_rate_bps():
    """The port's speed: capabilities_phy_p1.link-speed of the test set's system.properties
    (e.g. 10G, 1G, 100M), 10G when the file or key is missing."""
    speed, section = "10G", None
    try:
        with open(SYSTEM_PROPERTIES) as props:
            for line in props:
                line = line.strip()
                if line.startswith("["):
                    section = line.strip("[]")
                elif section == "capabilities_phy_p1" and line.startswith("link-speed"):
                    speed = line.split("=", 1)[1].strip()
    except OSError:
        pass
    match = re.match(r"(\d+)\s*([GM]?)", speed.upper())
    if not match:
        return 10e9
    return int(match.group(1)) * {"G": 1e9, "M": 1e6, "": 1.0}[match.group(2)]


def test_state(test_id):
    return STATE.setdefault(test_id, {"tx": False, "rx": False, "loop": False, "loop_device": "",
                                      "streams": {}})


def new_stream(test_id, stream_id):
    return {"id": stream_id, "test_id": test_id, "config": {}, "tx_frames": 0.0, "tx_bytes": 0.0,
            "rx_frames": 0.0, "rx_bytes": 0.0, "rx_l1_bps": 0.0, "rx_l2_bps": 0.0,
            "burst_left": None, "queue": 0.0, "crossed": None, "rx_lost": 0.0, "rx_waits": None}


def part(stream, name):
    return (stream["config"] or {}).get(name) or {}


def frame_size(stream):
    return int(part(stream, "l2_config").get("frame_size") or 0) or 64


def rate_bps(stream):
    """The line rate the stream is configured to send at, in bits per second."""
    return float(stream["config"].get("bandwidth") or 0)


def frames_per_second(stream):
    return rate_bps(stream) / (8.0 * (frame_size(stream) + PREAMBLE_AND_GAP))


def transmitting(stream):
    return STATE[stream["test_id"]]["tx"] and rate_bps(stream) > 0 and stream["burst_left"] != 0


def burst_frames(stream):
    """The whole frames of the stream's burst, None when it sends without end."""
    kbytes = float(stream["config"].get("burst_kbytes") or 0)
    return math.floor(kbytes * 1000 / frame_size(stream)) if kbytes > 0 else None


def far_end(stream):
    """The device the stream sends to: its IPv4 destination, else its destination MAC."""
    return part(stream, "l3_config").get("dest_addr") or part(stream, "l2_config").get("dest_mac") or ""


def looped(stream):
    """Whether the stream's far end sends its frames back."""
    return STATE[stream["test_id"]]["loop"] or (far_end(stream) or None) in LOOPS.values()


def accepts(receiver, sender):
    """Whether the receiving stream's filters let the sender's frames in."""
    l2f, l2c = part(receiver, "l2_filter"), part(sender, "l2_config")
    if l2f.get("ether_type_filter") == "ON" and int(l2f.get("ether_type") or 0) != int(l2c.get("ether_type") or 0):
        return False
    vlf, vlc = part(receiver, "vlan_filter"), part(sender, "vlan_config")
    if vlf.get("tagging_filter") == "ON" and vlf.get("id") != vlc.get("id"):
        return False
    l3f, l3c = part(receiver, "l3_filter"), part(sender, "l3_config")
    if l3f.get("src_addr_filter") == "ON" and l3f.get("src_addr") != l3c.get("src_addr"):
        return False
    if l3f.get("dest_addr_filter") == "ON" and l3f.get("dest_addr") != l3c.get("dest_addr"):
        return False
    return True


def crossing(sender):
    """Whether the sender's frames came out of the path in the last slice or come out now."""
    return sender["crossed"]["frames"] > 0 or sender["crossed"]["bps"] > 0


def senders_of(receiver):
    """The streams whose frames come out of the path to this stream."""
    test = STATE[receiver["test_id"]]
    if not test["rx"]:
        return []
    if looped(receiver):
        return [receiver] if crossing(receiver) else []
    found = []
    for other_id, other in STATE.items():
        sender = other["streams"].get(receiver["id"])
        if other_id != receiver["test_id"] and sender and not looped(sender) and crossing(sender) \
                and accepts(receiver, sender):
            found.append(sender)
    return found


def cross_path(stream, seconds):
    """Puts on the line what the stream sends in the slice and passes it through the path (in
    frames: the path serves PATH_BPS, its buffer holds PATH_BUFFER_BITS). Returns the frames that
    crossed, the frames lost, the waits in the buffer (microseconds) at the slice's start, at the
    end of its sending and at its end, with their mean over the slice, and the line rate (bps)
    leaving the path now."""
    bits = 8.0 * (frame_size(stream) + PREAMBLE_AND_GAP)
    served, room = PATH_BPS / bits, PATH_BUFFER_BITS / bits
    fps = frames_per_second(stream) if transmitting(stream) else 0.0
    sending, sent = seconds, fps * seconds
    if fps and stream["burst_left"] is not None:
        if sent >= stream["burst_left"]:
            sending, sent = stream["burst_left"] / fps, stream["burst_left"]
        stream["burst_left"] -= sent
    stream["tx_frames"] += sent
    stream["tx_bytes"] += sent * frame_size(stream)
    crossed = lost = waited = 0.0
    waits = [stream["queue"]]
    for frames, span in ((sent, sending), (0.0, seconds - sending)):
        start = stream["queue"]
        queue = start + frames - served * span
        if queue <= 0:
            crossed += start + frames
            queue = 0.0
        else:
            crossed += served * span
            if queue > room:
                lost += queue - room
                queue = room
        stream["queue"] = queue
        waits.append(queue)
        waited += (start + queue) / 2 * span
    rate = PATH_BPS if stream["queue"] > 0 else min(rate_bps(stream), PATH_BPS) if transmitting(stream) else 0.0
    to_us = 1e6 / served
    return {"frames": crossed, "lost": lost, "waits": [w * to_us for w in waits],
            "mean_wait": waited / seconds * to_us if seconds else waits[0] * to_us, "bps": rate}


def settle():
    """Adds to every stream's counters what it sent and received since the last call."""
    now = time.time()
    seconds = max(0.0, now - LAST_SETTLE[0])
    LAST_SETTLE[0] = now
    streams = [s for test in STATE.values() for s in test["streams"].values()]
    for stream in streams:
        stream["crossed"] = cross_path(stream, seconds)
    for stream in streams:
        l1 = l2 = 0.0
        for sender in senders_of(stream):
            crossed = sender["crossed"]
            stream["rx_frames"] += crossed["frames"]
            stream["rx_bytes"] += crossed["frames"] * frame_size(sender)
            stream["rx_lost"] += crossed["lost"]
            least, most, total = stream["rx_waits"] or [min(crossed["waits"]), 0.0, 0.0]
            stream["rx_waits"] = [min([least] + crossed["waits"]), max([most] + crossed["waits"]),
                                  total + crossed["mean_wait"] * crossed["frames"]]
            fps = crossed["bps"] / (8.0 * (frame_size(sender) + PREAMBLE_AND_GAP))
            l1 += fps * (frame_size(sender) + PREAMBLE_AND_GAP) * 8
            l2 += fps * frame_size(sender) * 8
        stream["rx_l1_bps"], stream["rx_l2_bps"] = l1, l2


def round_trip_us(stream):
    """Twice the time to put one of the stream's frames on the line, in microseconds."""
    return 2 * (frame_size(stream) + PREAMBLE_AND_GAP) * 8 / line_rate_bps() * 1e6


def stream_results(stream):
    """One EngineStreamResults (wire names of EngineStreamTxResults / EngineStreamRxResults)."""
    tx_frames, rx_frames = int(stream["tx_frames"]), int(stream["rx_frames"])
    least, most, total = stream["rx_waits"] if rx_frames else [0.0, 0.0, 0.0]
    rtd = round_trip_us(stream) if rx_frames else 0.0
    waited = total / stream["rx_frames"] if rx_frames else 0.0
    return {
        "tx": {"frame_count": tx_frames, "byte_count": int(stream["tx_bytes"]), "error_count": 0,
               "l1_mbps_cur": rate_bps(stream) / 1e6 if transmitting(stream) else 0.0},
        "rx": {"frame_count": rx_frames, "byte_count": int(stream["rx_bytes"]),
               "lost_packet_count": int(stream["rx_lost"]), "oos_packet_count": 0,
               "frame_size_avg": int(round(stream["rx_bytes"] / stream["rx_frames"])) if rx_frames else 0,
               "total_util_avg": stream["rx_l1_bps"] / line_rate_bps() * 100,
               "rtd_avg": rtd + waited, "rtd_min": rtd + least, "rtd_max": rtd + most,
               "fdv_avg": waited - least, "fdv_min": 0.0, "fdv_max": most - least,
               "l1_mbps_cur": stream["rx_l1_bps"] / 1e6, "l2_mbps_cur": stream["rx_l2_bps"] / 1e6},
    }


def test_stats(test_id):
    """EngineStats of the test's port; its address parts come from the test's first stream, and
    it is ready to transmit once a stream is configured."""
    test = STATE.get(test_id) or test_state(test_id)
    streams = sorted(test["streams"].values(), key=lambda s: s["id"])
    l3 = part(streams[0], "l3_config") if streams else {}
    tx_frames = sum(s["tx_frames"] for s in streams)
    rx_frames = sum(s["rx_frames"] for s in streams)
    return {
        "link_status": "UP",
        "mac_addr": "00:80:16:%02x:%02x:%02x" % ((test_id >> 16) & 255, (test_id >> 8) & 255, test_id & 255),
        "ip_addr": l3.get("src_addr") or "0.0.0.0",
        "subnet_mask": l3.get("subnet_mask") or "0.0.0.0",
        "default_gateway": l3.get("default_gateway") or "0.0.0.0",
        "tx_ready": "YES" if any(s["config"] for s in streams) else "NO",
        "phy": {"speed": "%dM" % (line_rate_bps() / 1e6), "flow_control": "OFF", "duplex": "FULL"},
        "tx": {"frame_count": int(tx_frames), "byte_count": int(sum(s["tx_bytes"] for s in streams))},
        "rx": {"frame_count": int(rx_frames), "byte_count": int(sum(s["rx_bytes"] for s in streams)),
               "pause_frame_detect": "NO", "pause_frame_count": 0,
               "l1_mbps_cur": sum(s["rx_l1_bps"] for s in streams) / 1e6},
    }


def etag(reply):
    return '"%s"' % hashlib.sha1(json.dumps(reply, sort_keys=True).encode()).hexdigest()[:16]


def find_stream(test_id, stream_id):
    test = STATE.get(test_id)
    return test["streams"].get(stream_id) if test else None


def action(body):
    """testengine:action: start/stop tx or rx, clear tx or rx counters, on every stream of a test."""
    data = (body or {}).get("testengine:input") or {}
    test_id = int(data.get("test-id") or 0)
    if test_id not in TESTS:
        return 404, {"error": "no test %d" % test_id}
    names = [name for name in ACTIONS if name in data]
    if not names:
        return 400, {"error": "no action in %s" % sorted(data)}
    test = test_state(test_id)
    for name in names:
        if name in ("start-tx", "stop-tx"):
            test["tx"] = name == "start-tx"
            for stream in test["streams"].values() if test["tx"] else ():
                stream["burst_left"] = burst_frames(stream)
        elif name in ("start-rx", "stop-rx"):
            test["rx"] = name == "start-rx"
        else:
            side = name.split("-")[1]
            for stream in test["streams"].values():
                stream[side + "_frames"] = stream[side + "_bytes"] = 0.0
                if side == "rx":
                    stream["rx_lost"], stream["rx_waits"] = 0.0, None
    return 204, None


def stream_action(body):
    """testengine:stream-action: loop the far end of a test's stream UP or DOWN. The looped device
    is the one the stream sends to (its IPv4 or MAC destination)."""
    data = (body or {}).get("testengine:input") or {}
    test_id, stream_id = int(data.get("test-id") or 0), int(data.get("stream-id") or 0)
    loop_type = (data.get("loop-type") or {}).get("type")
    if loop_type == "DOWN" and test_id not in TESTS and test_id in LOOPS:
        # The test is gone; the device it looped is looped still.
        return 200, {"testengine:output": {"action-status": "SUCCESS", "loop-state": "DOWN",
                                           "device-id": LOOPS.pop(test_id)}}
    stream = find_stream(test_id, stream_id)
    if test_id not in TESTS or stream is None or loop_type not in ("UP", "DOWN"):
        status = "PORT_UNAVAILABLE" if loop_type in ("UP", "DOWN") else "UNKNOWN"
        return 200, {"testengine:output": {"action-status": status, "loop-state": "DOWN", "device-id": ""}}
    test = test_state(test_id)
    wanted = loop_type == "UP"
    status = "ALREADY_IN_STATE" if (test["loop"] or test_id in LOOPS) == wanted else "SUCCESS"
    test["loop"] = wanted
    test["loop_device"] = far_end(stream) if wanted else ""
    if wanted:
        LOOPS[test_id] = test["loop_device"]
    else:
        LOOPS.pop(test_id, None)
    return 200, {"testengine:output": {"action-status": status, "loop-state": loop_type,
                                       "device-id": test["loop_device"]}}


STREAM_PATH = re.compile(r"^/restconf/data/testengine:streams/test=(\d+)/stream=(\d+)/(configs|stats)$")
TEST_STATS_PATH = re.compile(r"^/restconf/data/testengine:test/test=(\d+)/stats$")


def handle(method, path, body, headers):
    settle()
    match = TEST_STATS_PATH.match(path)
    if match and method == "GET":
        test_id = int(match.group(1))
        return (200, test_stats(test_id)) if test_id in TESTS else (404, {"error": "no test %d" % test_id})
    if path == "/restconf/data/testengine:streams/configs" and method == "POST":
        test_id = int((body or {}).get("test_id") or 0)
        if test_id not in TESTS:
            return 404, {"error": "no test %d" % test_id}
        streams = test_state(test_id)["streams"]
        stream_id = len(streams)
        streams[stream_id] = new_stream(test_id, stream_id)
        return 200, {"id": stream_id, "test_id": test_id}
    match = STREAM_PATH.match(path)
    if match:
        test_id, stream_id, what = int(match.group(1)), int(match.group(2)), match.group(3)
        stream = find_stream(test_id, stream_id)
        if stream is None:
            return 404, {"error": "no stream %d in test %d" % (stream_id, test_id)}
        if what == "configs" and method == "PUT":
            config = (body or {}).get("stream")
            if not isinstance(config, dict):
                return 400, {"error": "no stream in the body"}
            stream["config"] = config
            return 200, {"stream": config}
        if what == "configs" and method == "GET":
            return 200, {"stream": stream["config"]}
        if what == "stats" and method == "GET":
            reply = [stream_results(stream)]
            tag = etag(reply)
            if headers.get("If-None-Match") == tag:
                return 304, None, {"ETag": tag}
            return 200, reply, {"ETag": tag}
    if path == "/restconf/operations/testengine:action" and method == "POST":
        return action(body)
    if path == "/restconf/operations/testengine:stream-action" and method == "POST":
        return stream_action(body)
    return None


def delete_test(test_id):
    settle()
    STATE.pop(test_id, None)
