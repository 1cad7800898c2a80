#!/usr/bin/env bash
# Builds the project and runs all tests. It starts what the tests need and stops it again:
# a throw-away PostgreSQL server on port 55432 holding the message schema (001_de/db), and an
# Xvfb display for the tests that open windows.
set -eu
cd "$(dirname "$0")"
export PGPORT=${PGPORT:-55432}
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
PGDATA=$(mktemp -d /tmp/coyonetpg.XXXXXX)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
[ "$(id -u)" = 0 ] && chown postgres "$PGDATA"
as_pg "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres >/dev/null
as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w \
	-o "-p $PGPORT -k $PGDATA -c listen_addresses=localhost" start >/dev/null
Xvfb :97 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
XVFB=$!
trap 'kill $XVFB; as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast stop >/dev/null; rm -rf "$PGDATA"' EXIT
psql -q -h localhost -U postgres -d postgres -c "CREATE ROLE coyonet LOGIN PASSWORD 'coyonet'" \
	-c "CREATE DATABASE coyonet OWNER coyonet"
psql -q -h localhost -U coyonet -d coyonet -v ON_ERROR_STOP=1 -f 001_de/db/coyonet-postgresql.sql
export DISPLAY=:97
mvn -B test
