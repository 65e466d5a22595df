#!/bin/bash
# Builds Classy Move and runs its tests: everything is resolved online first, then the suite
# runs offline inside a private network namespace (loopback and a veth pair only), so no test
# traffic, the PC search's broadcasts included, can leave the machine. Arguments go to that
# last Maven run (e.g. -Dtest=StartTest).
set -euo pipefail
cd "$(dirname "$0")"

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v ip >/dev/null || need+=(iproute2)
command -v unshare >/dev/null || need+=(util-linux)
if [ ${#need[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

# plugins, dependencies, android-all and surefire's JUnit provider
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false

unshare -n bash -c '
	set -e
	ip link set lo up
	ip link add veth0 type veth peer name veth1
	ip addr add 10.77.0.1/24 brd + dev veth0
	ip link set veth0 up
	ip link set veth1 up
	exec mvn -B -o test "$@"' _ "$@"
