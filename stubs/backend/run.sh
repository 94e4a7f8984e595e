#!/bin/sh
# Starts the backend stand-in on 127.0.0.1: run.sh PORT [PORTFILE] (PORT 0 picks a free port; build first with mvn compile; BUILD_DIR = the build directory, default target).
DIR=$(cd "$(dirname "$0")" && pwd)
BUILD=${BUILD_DIR:-$DIR/../../target}
exec java -Djava.awt.headless=true -Dbackend.data="$DIR/data" -cp "$BUILD/backend-classes:$(cat "$BUILD/backend-classpath.txt")" backend.Main "$@"
