#!/bin/sh
# Plays a sound file ($1) once on a PulseAudio sink ($2: its index or name; the server's default when absent).
exec paplay ${2:+--device="$2"} "$1"
