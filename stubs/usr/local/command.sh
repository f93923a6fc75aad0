#!/bin/sh
# Stand-in for the node's DRBD helper (no DRBD device is touched).
case "$1" in
	drbdstart) echo "drbd: r0 started, $(hostname) is primary" ;;
	diskprogress) echo "drbd: r0 sync progress 100%" ;;
	*) echo "Usage: $0 drbdstart|diskprogress" >&2; exit 1 ;;
esac
