#!/usr/bin/env python3
"""Stand-in for the sensor board, for trying the program without hardware.

This is not the board's firmware: it only speaks the serial framing the program
uses (see the README) over a pseudo-terminal.

It opens a pseudo-terminal in raw mode and prints the path of its slave side on
its first line; start the program with -Dgnu.io.rxtx.SerialPorts=<that path>.
Each line read on standard input becomes one frame written to the pty:

    element <sensorId> <cycleId> <elementId> <count> <lta> [touch] [prox]
    sensor <sensorId> <byte>...
    trackpad <sensorId> <byte>...
    user <value>...

Numbers are decimal or 0x hex. A bad line gives a message on stderr and is
skipped. Each parameter write (frame type 0x10) the program sends is printed as
`param <owner> <id> <value>`. The stand-in ends when standard input ends.

Frame: 0x7E, type, len, payload[len], checksum = (type + len + sum(payload)) & 0xFF.
"""

import os
import sys
import threading
import time
import tty

START = 0x7E
TYPE_ELEMENT, TYPE_SENSOR, TYPE_TRACKPAD, TYPE_USER, TYPE_PARAM = 0x01, 0x02, 0x03, 0x04, 0x10


def frame(ftype, payload):
    if len(payload) > 255:
        raise ValueError("payload too long (%d bytes, at most 255)" % len(payload))
    check = (ftype + len(payload) + sum(payload)) & 0xFF
    return bytes([START, ftype, len(payload)] + list(payload) + [check])


def number(text, low, high):
    value = int(text, 0)
    if not low <= value <= high:
        raise ValueError("%s is out of range %d..%d" % (text, low, high))
    return value


def parse_line(line):
    """Returns the frame for one input line, None for an empty line; raises ValueError."""
    words = line.split()
    if not words:
        return None
    kind, args = words[0], words[1:]
    if kind == "element":
        if len(args) < 5:
            raise ValueError("usage: element <sensorId> <cycleId> <elementId> <count> <lta> [touch] [prox]")
        flags = 0
        for word in args[5:]:
            if word == "touch":
                flags |= 0x01
            elif word == "prox":
                flags |= 0x02
            else:
                raise ValueError("unknown flag %r (touch or prox)" % word)
        ids = [number(a, 0, 255) for a in args[:3]]
        count, lta = number(args[3], 0, 0xFFFF), number(args[4], 0, 0xFFFF)
        return frame(TYPE_ELEMENT, ids + [count & 0xFF, count >> 8, lta & 0xFF, lta >> 8, flags])
    if kind in ("sensor", "trackpad"):
        if not args:
            raise ValueError("usage: %s <sensorId> <byte>..." % kind)
        payload = [number(a, 0, 255) for a in args]
        return frame(TYPE_SENSOR if kind == "sensor" else TYPE_TRACKPAD, payload)
    if kind == "user":
        payload = []
        for a in args:
            value = number(a, -32768, 32767) & 0xFFFF
            payload += [value & 0xFF, value >> 8]
        return frame(TYPE_USER, payload)
    raise ValueError("unknown command %r (element, sensor, trackpad or user)" % kind)


def read_frames(master):
    """Reads the pty and prints each parameter write; other frames are ignored."""
    state, ftype, length, payload = "start", 0, 0, []
    while True:
        try:
            data = os.read(master, 256)
        except OSError:
            return
        if not data:
            return
        for c in data:
            if state == "start":
                if c == START:
                    state = "type"
            elif state == "type":
                ftype, state = c, "len"
            elif state == "len":
                length, payload = c, []
                state = "payload" if length else "check"
            elif state == "payload":
                payload.append(c)
                if len(payload) == length:
                    state = "check"
            else:
                state = "start"
                ok = c == (ftype + length + sum(payload)) & 0xFF
                if ok and ftype == TYPE_PARAM and length == 4:
                    owner, pid, lo, hi = payload
                    print("param %d %d %d" % (owner, pid, lo | (hi << 8)), flush=True)
                elif not ok:
                    print("dropped a frame with a bad checksum", file=sys.stderr, flush=True)


def main():
    master, slave = os.openpty()
    tty.setraw(slave)
    print(os.ttyname(slave), flush=True)
    threading.Thread(target=read_frames, args=(master,), daemon=True).start()
    for line in sys.stdin:
        try:
            data = parse_line(line)
        except ValueError as err:
            print("error: %s: %s" % (line.strip(), err), file=sys.stderr, flush=True)
            continue
        if data:
            os.write(master, data)
    # Keep the pty open a moment so the last frames reach the program.
    time.sleep(0.5)


if __name__ == "__main__":
    main()
