#!/usr/bin/env bash
# The start. ./start.sh runs the example game under Robolectric against the stand-in servers and
# prints what the SDK reports back to it. ./start.sh serve [httpPort [socketPort [KEY=VALUE ...]]]
# only starts the stand-in servers on 127.0.0.1, e.g. ./start.sh serve 8090 8091 SDK_NEWS_POS=1
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp="target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)"
if [ "${1:-}" = serve ]; then
  shift
  exec java -cp "$cp" standin.Start "$@"
fi
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$cp" com.nortavo.example.ExampleRun
