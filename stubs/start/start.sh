#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric with the Unity stand-in console (start.Console),
# which reads one command a line from standard input. Run from the project's root: bash stubs/start/start.sh
set -e
cd "$(dirname "$0")/../.."
[ -f target/aar-files/kotlin-parcelize-compiler.jar ] || mvn -q -Paars initialize < /dev/null
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.logging=stderr \
  -cp "target/test-classes:target/classes:$(cat target/start.classpath)" org.junit.runner.JUnitCore start.Console
