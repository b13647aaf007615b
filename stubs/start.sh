#!/usr/bin/env bash
# Menjalankan program dengan kedua pengganti: database H2 di target/put (dibuat bila belum ada, dari
# schema.sql lalu stubs/data.sql) dan stubs/EfakturApi.java di port 8089.
# Pakai: stubs/start.sh NPWP SPT_ID PAGE_SIZE   (sesudah mvn package)
set -eu
cd "$(dirname "$0")/.."
JAR=target/loadput2.jar
DB="jdbc:h2:$PWD/target/put"
PORT=8089
KEY=kunci-stub
if [ ! -f target/put.mv.db ]; then
    java -cp "$JAR" org.h2.tools.RunScript -url "$DB" -user sa -password sa -script src/main/resources/schema.sql
    java -cp "$JAR" org.h2.tools.RunScript -url "$DB" -user sa -password sa -script stubs/data.sql
fi
java -cp "$JAR" stubs/EfakturApi.java stubs/fakturs.json "$PORT" "$KEY" >&2 &
STUB=$!
trap 'kill $STUB 2>/dev/null; wait $STUB 2>/dev/null || true' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do
    kill -0 $STUB 2>/dev/null || { echo "e-Faktur stand-in tidak jalan" >&2; exit 1; }
    sleep 0.2
done
DB_DJP1107PUT="$DB;sa;sa" API_EFAKTUR="http://localhost:$PORT/api/faktur/;$KEY" java -jar "$JAR" "$@"
