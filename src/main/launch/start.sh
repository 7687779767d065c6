#!/bin/sh
# Builds the bundles and starts the client: RTCApplication inside the packed Eclipse platform (target/eclipse),
# under Xvfb when no display is set. Like the platform's native launcher it passes -vm, so eclipse.vm is set and
# the licence-acceptance step of RTCApplication runs. --no-build skips the build; other arguments go to the
# platform (e.g. -consoleLog). The community-server stand-in's users are those of src/main/launch/users.properties.
set -e
cd "$(dirname "$0")/../../.."
if [ -z "$DISPLAY" ] && command -v xvfb-run >/dev/null; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "$0" "$@"
fi
# the client's GTK theme (src/main/launch/themes/rtc-client): light tool-tip ("info") colours, under the panels' dark text
export XDG_DATA_DIRS="$PWD/src/main/launch:${XDG_DATA_DIRS:-/usr/local/share:/usr/share}" GTK_THEME="${GTK_THEME:-rtc-client}"
if [ "$1" = "--no-build" ]; then shift; else mvn -B -q -DskipTests process-test-classes; fi
JAVA=$(command -v "${JAVA_HOME:+$JAVA_HOME/bin/}java")
rc=23
while [ $rc -eq 23 ]; do   # 23: the platform asks for a restart
  rc=0
  "$JAVA" -Dsametime.standin.users="$PWD/src/main/launch/users.properties" -jar target/eclipse/plugins/org.eclipse.equinox.launcher_*.jar -vm "$JAVA" "$@" || rc=$?
done
exit $rc
