#!/bin/bash
# Starts the app: the replacement server from stubs/ on a free port, then the app under
# Robolectric from its launcher intent (src/test/java/org/brivelor/app/weather/LaunchExample.java),
# which saves target/screen.png and prints the texts on the screen; then stops the server.
# Extra arguments go to mvn (e.g. -o).
cd "$(dirname "$0")/.." || exit 1
while :; do
    port=$((20000 + RANDOM % 40000))
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null || break
done
java stubs/server/WeatherServer.java "$port" &
server=$!
trap 'kill "$server"' EXIT
for i in $(seq 300); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    kill -0 "$server" 2>/dev/null || exit 1
    sleep 0.1
done
mvn -q -B test -Dtest=LaunchExample -Dsurefire.failIfNoSpecifiedTests=false -Dweather.server.port="$port" "$@"
