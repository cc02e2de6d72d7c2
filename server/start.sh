#!/bin/bash
# Starts the app's Parse backend (PostgreSQL, parse-server on 127.0.0.1) and seeds it when empty.
# Safe to run again: a running server is only confirmed.
set -e
cd "$(dirname "$0")"

PORT=$(node -p "require('./config.json').port")
HEALTH="http://127.0.0.1:$PORT/parse/health"

healthy() {
    curl -sf "$HEALTH" | grep -q '"ok"'
}

if healthy; then
    echo "Parse server already running on port $PORT"
else
    # The first cluster pg_lsclusters lists, started when down.
    read -r PG_VERSION PG_CLUSTER PG_STATUS <<< "$(pg_lsclusters -h | awk 'NR == 1 {print $1, $2, $4}')"
    if [ "$PG_STATUS" != "online" ]; then
        pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
    fi
    for i in $(seq 30); do
        pg_isready -q -h 127.0.0.1 && break
        sleep 1
    done
    pg_isready -h 127.0.0.1

    # Role and database from config.json's databaseURI, created when missing.
    read -r DB_USER DB_PASS DB_NAME <<< "$(node -p "const u = new URL(require('./config.json').databaseURI); \
        [decodeURIComponent(u.username), decodeURIComponent(u.password), u.pathname.slice(1)].join(' ')")"
    runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 \
        -v user="$DB_USER" -v pass="$DB_PASS" -v db="$DB_NAME" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'user', :'pass')
    WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db', :'user')
    WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db') \gexec
SQL

    if [ ! -d node_modules ]; then
        npm install --no-package-lock --no-audit --no-fund
    fi

    nohup node index.js > server.log 2>&1 &
    for i in $(seq 60); do
        healthy && break
        sleep 1
    done
    healthy || { echo "Parse server did not start, see server/server.log" >&2; exit 1; }
    echo "Parse server started on port $PORT"
fi

node seed/seed.js
