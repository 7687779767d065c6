#!/bin/sh
# Lists the PulseAudio sinks or sources ($1: sink or source) as the client's PulseAudioDeviceInfo reads them,
# one property a line keyed by the device index: symname.N (the device's name), name.N (its description),
# cardname.N (its ALSA card, else the driver serving it), default.N (whether it is the server's default).
# Exits non-zero when the server cannot be asked.
type=${1:-sink}
list=$(pactl list "${type}s") || exit 1
default=$(pactl "get-default-$type") || exit 1
printf '%s\n' "$list" | awk -v kind="$type" -v def="$default" '
  tolower($1) == kind && $2 ~ /^#/ { n = substr($2, 2) }
  $1 == "Name:" { print "symname." n "=" $2; print "default." n "=" ($2 == def ? "true" : "false") }
  $1 == "Description:" { sub(/^[ \t]*Description: /, ""); print "name." n "=" $0 }
  $1 == "Driver:" { print "cardname." n "=" $2 }
  $1 == "alsa.card_name" { sub(/^[^"]*"/, ""); sub(/"$/, ""); print "cardname." n "=" $0 }'
