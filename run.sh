#!/usr/bin/env bash
# Starts the program here: ./run.sh [phone|staff|home|care|amhg] [script]
# Builds, starts the stub server on 127.0.0.1 if it is not up, and runs the app in the device shell
# (stubs/device) on the variant's test class path; commands come from the script or standard input.
set -e
variant=${1:-phone}
script=${2:+$(realpath "$2")}
case "$variant" in phone|staff|home|care|amhg) ;; *) echo "usage: $0 [phone|staff|home|care|amhg] [script]" >&2; exit 2;; esac
cd "$(dirname "$0")"
mkdir -p target
# Each shell holds a shared lock on the build while it runs; a rebuild would pull the classes from under
# a running shell, so only a shell that finds no other one running builds.
exec 9>target/.run.lock
if flock -xn 9; then
  mvn -q -o test-compile 2>/dev/null </dev/null || mvn -q test-compile </dev/null
  if [ ! -s target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
    mvn -q -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt </dev/null || mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt </dev/null
  fi
  flock -s 9
else
  flock -s 9
  echo "another shell is running: using its build" >&2
fi
CP=target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor.jar
up() { (exec 3<>/dev/tcp/127.0.0.1/28057) 2>/dev/null; }
if ! up; then
  nohup java -cp "$CP" -Dstub.server.data="$PWD/stubs/server/data" stubs.server.StubServer \
    > target/stub-server.log 2>&1 9>&- &
  echo "stub server started (pid $!, log target/stub-server.log)" >&2
  for _ in $(seq 50); do up && break; sleep 0.2; done
fi
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "$CP:target/$variant/config" stubs.device.Shell ${script:+"$script"}
