#!/bin/sh
# Host stand-in: starts the platform on a disc folder and a title, as the player would, then
# reads host commands from standard input (see stubs/host/Host.java). Build first: mvn -B package
# Usage: [BDJ_OPTS=<more JVM options>] stubs/run.sh <disc folder> <title number>
here=$(cd "$(dirname "$0")/.." && pwd)
exec java @"$here/target/bdj.jvmopts" $BDJ_OPTS host.Host "$@"
