#!/usr/bin/env bash
# Installs the Debian packages the build needs when they are missing: aapt2 and the framework
# resources it links against, unzip for the AARs, gcc for the native signing library.
set -euo pipefail
need=()
for p in aapt android-framework-res unzip gcc; do
  dpkg -s "$p" >/dev/null 2>&1 || need+=("$p")
done
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
