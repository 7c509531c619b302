#!/usr/bin/env python3
"""Stand-in for a TV driven over RS-232 (LG-style ASCII commands), for local runs and tests;
not part of the product.

It opens a pseudo-terminal, links it under a serial port name the player lists
(default /dev/cu.usbserial-TV, which needs root) and answers like a TV with set ID 01:
  command  "<c1><c2> <id> <data>\\r"   (data: 2 hex digits, FF = read the current value)
  answer   "<c2> <id> OK<data>x"       (NG<data>x for a command it does not know)
Each command received is printed on stdout, one per line, followed by its answer.

Usage: tv.py [link-name]
"""
import os
import pty
import select
import signal
import sys
import tty

# Known commands and their current value: power (on), volume, contrast, brightness
values = {"ka": "01", "kf": "10", "kg": "46", "kh": "32"}


def answer(command):
    parts = command.split()
    if len(parts) != 3 or len(parts[0]) != 2:
        return None
    code, set_id, data = parts
    if code not in values:
        return "%s %s NG%sx" % (code[1], set_id, data)
    if data.upper() != "FF":
        values[code] = data.upper()
    return "%s %s OK%sx" % (code[1], set_id, values[code])


def main():
    link = sys.argv[1] if len(sys.argv) > 1 else "/dev/cu.usbserial-TV"
    signal.signal(signal.SIGTERM, lambda *args: sys.exit(0))
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("TV on %s -> %s" % (link, os.ttyname(slave)), flush=True)
    buf = b""
    try:
        while True:
            select.select([master], [], [])
            try:
                buf += os.read(master, 256)
            except OSError:
                continue
            while b"\r" in buf:
                line, buf = buf.split(b"\r", 1)
                command = line.decode("ascii", "replace").strip()
                if not command:
                    continue
                reply = answer(command)
                print(command, flush=True)
                if reply is not None:
                    os.write(master, reply.encode("ascii"))
                    print("  -> " + reply, flush=True)
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(link)


if __name__ == "__main__":
    main()
