#!/usr/bin/env bash
# Starts the backend replacement (stubs/backend) and the MQTT broker (Debian's mosquitto with
# stubs/mosquitto.conf) for the app's tests and runs, from any directory. It maps every host name
# the app uses to 127.0.0.1 in /etc/hosts, makes a fresh self-signed certificate for all of them
# (target/backend/server.p12, with server.crt and server.key for the broker's TLS listener;
# target/backend/truststore.jks, password changeit, is the trust store of the test JVM and the
# backend), compiles the backend, starts both in the background and waits until HTTP 80,
# HTTPS 443 and MQTT 61613 answer. Running it again restarts both.
# Logs: target/backend/backend.log (SMS codes too) and target/backend/mosquitto.log.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/backend
mkdir -p "$out"

hosts="api.service.example api.carlot.example api.example api.seatservice.example api.parking.example
    api.parking-service.example files.example file-storage.example file-host.example image-store.example
    files.parking-service.example files.carlot.example files.service.example m.parking.example m.portal.example
    m.carlot.example mqtt.service.example mqtt.broker.example"
for host in $hosts; do
  grep -qE "^127\.0\.0\.1[[:space:]]+$host([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done

# Stop what an earlier run started (by its pid file).
for name in backend mosquitto; do
  if [ -f "$out/$name.pid" ]; then
    pid=$(cat "$out/$name.pid")
    if kill "$pid" 2>/dev/null; then
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    fi
    rm -f "$out/$name.pid"
  fi
done

mvn -q -B dependency:build-classpath -Dmdep.outputFile="$out/cp.txt" -DincludeArtifactIds=fastjson,org.eclipse.paho.client.mqttv3 \
  > "$out/mvn.log" 2>&1 || { cat "$out/mvn.log" >&2; exit 1; }
rm -rf "$out/classes"
javac -encoding UTF-8 -nowarn -d "$out/classes" -cp "$(cat "$out/cp.txt")" stubs/backend/*.java

rm -f "$out/server.p12" "$out/truststore.jks" "$out/server.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.parking-service.example" \
  -ext "SAN=$(printf 'dns:%s,' $hosts)dns:localhost,ip:127.0.0.1" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias backend -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$out/server.crt" -keystore "$out/truststore.jks" -storetype JKS \
  -storepass changeit 2>/dev/null
openssl pkcs12 -in "$out/server.p12" -passin pass:changeit -nocerts -nodes -out "$out/server.key" 2>/dev/null
chmod 644 "$out/server.key"

nohup mosquitto -c stubs/mosquitto.conf > "$out/mosquitto.log" 2>&1 &
echo $! > "$out/mosquitto.pid"

nohup java -Djava.awt.headless=true -Djavax.net.ssl.trustStore="$out/truststore.jks" -Djavax.net.ssl.trustStorePassword=changeit -cp "$out/classes:$(cat "$out/cp.txt")" backend.Backend stubs/backend/seed.json "$out" \
  > "$out/backend.log" 2>&1 &
echo $! > "$out/backend.pid"

# The backend opens its HTTP ports only once it is connected to the broker.
for _ in $(seq 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null \
      && (exec 3<>/dev/tcp/127.0.0.1/61613) 2>/dev/null; then
    echo "backend and broker are up (log: $out/backend.log)"
    exit 0
  fi
  kill -0 "$(cat "$out/backend.pid")" 2>/dev/null || break
  sleep 0.5
done
echo "backend or broker did not start; see $out/backend.log and $out/mosquitto.log" >&2
exit 1
