#!/bin/bash
# Starts or stops the stand-in for the app's web servers (stubs/server/Server.java: every host named
# in stubs/hosts) on 127.0.0.1 ports 80 and 443. Run from anywhere: paths are relative to the project root.
#   stubs/server/run.sh start   compile, make the certificate (once), start in the background, wait until it answers
#   stubs/server/run.sh stop    stop the server started by start (by its PID)
# The JVM that runs the app needs:
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/server/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
set -e
cd "$(dirname "$0")/../.."
OUT=target/server
CLASSES=target/server-classes
PASS=changeit
PIDFILE=$OUT/server.pid

running() { [ -f $PIDFILE ] && kill -0 "$(cat $PIDFILE)" 2>/dev/null; }

answers() {
	exec 3<>/dev/tcp/127.0.0.1/80 || return 1
	printf 'GET /data/getkey.php HTTP/1.0\r\nHost: sports-data.example\r\n\r\n' >&3
	local line; read -r line <&3; exec 3<&-
	[[ "$line" == HTTP/1.?\ 200* ]]
}

case "$1" in
start)
	if running; then echo "server already running (pid $(cat $PIDFILE))"; exit 0; fi
	mkdir -p $OUT/data $CLASSES
	javac -d $CLASSES stubs/server/*.java
	if [ ! -f $OUT/keystore.p12 ] || [ ! -f $OUT/truststore.p12 ] || [ stubs/hosts -nt $OUT/keystore.p12 ]; then
		rm -f $OUT/keystore.p12 $OUT/truststore.p12 $OUT/server.crt
		SAN=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
		keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app servers stand-in" \
			-ext "SAN=$SAN" -storetype PKCS12 -keystore $OUT/keystore.p12 -storepass $PASS -keypass $PASS
		keytool -exportcert -rfc -alias server -keystore $OUT/keystore.p12 -storepass $PASS -file $OUT/server.crt
		keytool -importcert -noprompt -alias server -file $OUT/server.crt -storetype PKCS12 \
			-keystore $OUT/truststore.p12 -storepass $PASS
	fi
	nohup java -cp $CLASSES server.Server $OUT/data $OUT/keystore.p12 $PASS >> $OUT/server.log 2>&1 &
	echo $! > $PIDFILE
	for i in $(seq 100); do
		if answers 2>/dev/null; then echo "server started (pid $(cat $PIDFILE)), log $OUT/server.log"; exit 0; fi
		if ! running; then echo "server failed to start, see $OUT/server.log" >&2; tail -5 $OUT/server.log >&2; rm -f $PIDFILE; exit 1; fi
		sleep 0.2
	done
	echo "server does not answer, see $OUT/server.log" >&2; exit 1
	;;
stop)
	if running; then
		PID=$(cat $PIDFILE)
		kill $PID
		for i in $(seq 50); do kill -0 $PID 2>/dev/null || break; sleep 0.1; done
		echo "server stopped (pid $PID)"
	else
		echo "server not running"
	fi
	rm -f $PIDFILE
	;;
*)
	echo "usage: $0 start|stop" >&2; exit 2
	;;
esac
