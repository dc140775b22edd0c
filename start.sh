#!/usr/bin/env bash
# Starts the stand-in platform server and socket server on 127.0.0.1 for the example game:
#   ./start.sh [httpPort [socketPort [KEY=VALUE ...]]]   e.g. ./start.sh 8090 8091 SDK_NEWS_POS=1
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" standin.Start "$@"
