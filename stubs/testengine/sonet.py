"""DS1/SONET module of the test engine stand-in (see httpserver.py): the paths L1 BERT's BertEngine
calls under testengine:sonet, for a test created with POST testengine:tests/configs.

The real engine sends and receives DS1 test patterns over a SONET line. This one keeps, per test,
the configuration of each DS1 (PUT .../test=N/configs) and the actions sent to it (POST
operations/testengine:sonet/test=N/ds1=M/action: loop_up, loop_down, inject_error, clear_stats),
and computes the stats from them:
- the far end sends a DS1 back while it is looped up, so pattern sync and the errors the test
  injects (a "Bert" action adds its quantity of bit errors, a "Crc" action one CRC error) are seen
  only then; frame sync needs a framed DS1 (the line is framed), and while looped up one whose
  receive framing is the transmitted one;
- clear_stats starts the counters and seconds again; rates are errors over the bits, frames and
  ESF superframes a DS1 (1.544 Mbit/s, 8000 frames/s) carries since then.
The line itself can add errors the test did not send: the file $TESTSET_DIR/sonet-line.json
(default /tmp/testset), read when a test's DS1s are configured, e.g.
    {"bit_errors": 3, "crc_errors": 0, "frame_errors": 0, "after": 5}
puts that burst on each DS1 of the test "after" seconds (default 5) after its stats were last
cleared. Without the file the line is clean.
"""
import json
import os
import re
import sys
import time

# The tests of the engine: httpserver.py runs as __main__, or is imported under its name.
TESTS = (sys.modules.get("httpserver") or sys.modules["__main__"]).TESTS
LINE_FILE = os.path.join(os.environ.get("TESTSET_DIR", "/tmp/testset"), "sonet-line.json")
DATA = "/restconf/data/testengine:sonet/test="
OPER = "/restconf/operations/testengine:sonet/test="
DS1_BITS_PER_SEC = 1544000
DS1_FRAMES_PER_SEC = 8000
ESF_SUPERFRAMES_PER_SEC = DS1_FRAMES_PER_SEC / 24.0
# ESF: a second with 320 or more CRC-6 errors is severely errored; the same count is used for frames.
SEVERE_PER_SEC = 320
# test id -> {"line": line settings, "ds1": {ds1 number -> DS1 state}, "actions": [(ds1, action)]}
SONET = {}


def delete_test(test_id):
    SONET.pop(test_id, None)


def read_line_settings():
    try:
        with open(LINE_FILE) as settings:
            line = json.load(settings)
    except (OSError, ValueError):
        return {}
    sys.stderr.write("sonet: line settings %s\n" % line)
    return line


def new_ds1(number):
    return {"ds1": number, "config": {}, "looped": False, "loop": {"status": "NOTHING", "message": ""},
            "cleared": time.time(), "events": [], "burst": False}


def frame_sync(ds1):
    config = ds1["config"]
    framed = config.get("rx_frame") not in (None, "UNFR")
    return framed and (not ds1["looped"] or config.get("rx_frame") == config.get("tx_frame"))


def pattern_sync(ds1):
    config = ds1["config"]
    return (ds1["looped"] and config.get("rx_pattern") is not None
            and config.get("rx_pattern") == config.get("tx_pattern")
            and config.get("rx_bit_pattern") == config.get("tx_bit_pattern"))


def add_line_burst(test, ds1, now):
    """The line's own errors, once per clear, when their time has come."""
    line = test["line"]
    if ds1["burst"] or not line or now - ds1["cleared"] < line.get("after", 5):
        return
    ds1["burst"] = True
    at = ds1["cleared"] + line.get("after", 5)
    for kind in ("bit_errors", "crc_errors", "frame_errors"):
        if line.get(kind):
            ds1["events"].append((at, kind, int(line[kind])))


def counted(ds1, kind):
    """Errors of a kind the receiver can see: bit errors need pattern sync, the others frame sync."""
    seen = pattern_sync(ds1) if kind == "bit_errors" else frame_sync(ds1)
    return [(at, n) for at, k, n in ds1["events"] if k == kind] if seen else []


def seconds(events, start, least=1):
    per_second = {}
    for at, n in events:
        per_second[int(at - start)] = per_second.get(int(at - start), 0) + n
    return sum(1 for n in per_second.values() if n >= least)


def ds1_stats(test, ds1):
    now = time.time()
    add_line_burst(test, ds1, now)
    config = ds1["config"]
    elapsed = max(now - ds1["cleared"], 1e-3)
    lost_secs = int(elapsed)
    bits, frames, crcs = (counted(ds1, kind) for kind in ("bit_errors", "frame_errors", "crc_errors"))
    bit_errors, frame_errors, crc_errors = (sum(n for _, n in e) for e in (bits, frames, crcs))
    in_frame, in_pattern = frame_sync(ds1), pattern_sync(ds1)
    return {
        "ds1": ds1["ds1"],
        "summary": {"frame_sync": int(in_frame), "pattern_sync": int(in_pattern),
                    "tx_frame": config.get("tx_frame"), "rx_frame": config.get("rx_frame"),
                    "tx_pattern": config.get("tx_pattern"), "rx_pattern": config.get("rx_pattern"),
                    "delay": 0},
        "errors": {
            "logic": {"bit_errors": bit_errors, "bit_error_rate": bit_errors / (elapsed * DS1_BITS_PER_SEC),
                      "pattern_loss_sec": 0 if in_pattern else lost_secs, "pattern_slips": 0},
            "frame": {"errors": frame_errors, "error_rate": frame_errors / (elapsed * DS1_FRAMES_PER_SEC),
                      "error_sec": seconds(frames, ds1["cleared"]),
                      "sev_err_sec": seconds(frames, ds1["cleared"], SEVERE_PER_SEC),
                      "loss_sec": 0 if in_frame or config.get("rx_frame") == "UNFR" else lost_secs},
            "crc": {"errors": crc_errors, "error_rate": crc_errors / (elapsed * ESF_SUPERFRAMES_PER_SEC),
                    "error_sec": seconds(crcs, ds1["cleared"]),
                    "sev_err_sec": seconds(crcs, ds1["cleared"], SEVERE_PER_SEC)}},
        "status": {"line": {"ais_present": 0, "yellow_alarm": 0, "delay_avg": 0, "delay_min": 0, "delay_max": 0},
                   "history": {"ais_present": 0, "yellow_alarm": 0,
                               "frame_loss": int(not in_frame and config.get("rx_frame") != "UNFR"),
                               "pattern_loss": int(not in_pattern)}}}


def sonet_stats(test):
    # The line is up and in SONET frame with its path pointer once the test has a DS1 on it.
    up = int(bool(test["ds1"]))
    return {"interface": {"signal_present": up}, "sonet": {"frame_sync": up, "path_pointer_present": up}}


def act(test, ds1, action):
    name = action.get("action")
    if name == "clear_stats":
        ds1.update(cleared=time.time(), events=[], burst=False)
    elif name == "inject_error":
        if action.get("type") == "Crc":
            kind, count = "crc_errors", 1
        elif action.get("type") == "Bert":
            kind, count = "bit_errors", (action.get("quantity") or 1) if action.get("mode") == "MULTIPLE" else 1
        else:
            return 400, {"error": "unknown error type %s" % action.get("type")}
        ds1["events"].append((time.time(), kind, int(count)))
    elif name in ("loop_up", "loop_down"):
        if not action.get("type"):
            return 400, {"error": "no loop device type"}
        up = name == "loop_up"
        device = " ".join(str(action[key]) for key in ("type", "code", "model", "codetype", "address") if action.get(key))
        ds1["looped"] = up
        ds1["loop"] = {"status": "LOOP_UP_SUCCESS" if up else "LOOP_DOWN_SUCCESS",
                       "message": "%s %s on ds1 %d" % (name.replace("_", " "), device, ds1["ds1"])}
    else:
        return 400, {"error": "unknown action %s" % name}
    test["actions"].append((ds1["ds1"], action))
    return 204, None


def handle(method, path, body, headers):
    match = re.match(r"(%s|%s)(\d+)(?:/ds1=(\d+))?/(configs|stats|ds1stats|loopstate|action)$"
                     % (re.escape(DATA), re.escape(OPER)), path)
    if not match:
        return None
    base, test_id, ds1_no, what = match.group(1), int(match.group(2)), match.group(3), match.group(4)
    if test_id not in TESTS:
        return 404, {"error": "no test %d" % test_id}
    test = SONET.setdefault(test_id, {"line": {}, "ds1": {}, "actions": []})
    if base == DATA and ds1_no is None and what == "configs" and method == "PUT":
        if not isinstance(body, list) or not all(isinstance(c, dict) and c.get("ds1") for c in body):
            return 400, {"error": "a list of DS1 configurations is expected"}
        test["line"] = read_line_settings()
        for config in body:
            test["ds1"].setdefault(config["ds1"], new_ds1(config["ds1"]))["config"] = config
        return 200, [test["ds1"][n]["config"] for n in sorted(test["ds1"])]
    if base == DATA and ds1_no is None and method == "GET" and what == "stats":
        return 200, sonet_stats(test)
    if base == DATA and ds1_no is None and method == "GET" and what == "ds1stats":
        return 200, {"ds1_stats": [ds1_stats(test, test["ds1"][n]) for n in sorted(test["ds1"])],
                     "sonet_stats": sonet_stats(test)}
    if ds1_no is None:
        return None
    ds1 = test["ds1"].get(int(ds1_no))
    if ds1 is None:
        return 404, {"error": "no ds1 %s in test %d" % (ds1_no, test_id)}
    if base == DATA and method == "GET" and what == "loopstate":
        return 200, ds1["loop"]
    if base == OPER and method == "POST" and what == "action" and isinstance(body, dict):
        return act(test, ds1, body)
    return None
