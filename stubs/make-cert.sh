#!/bin/sh
# Creates, if missing, target/stub-tls.p12: the key and self-signed certificate the HTTPS stub
# (push.example, www.authenticom.net) serves, and the trust store the test JVM is given
# (-Djavax.net.ssl.trustStore=target/stub-tls.p12 -Djavax.net.ssl.trustStorePassword=changeit).
set -e
cd "$(dirname "$0")/.."
ks=target/stub-tls.p12
[ -f "$ks" ] && exit 0
mkdir -p target
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 9000 \
  -dname "CN=push.example" -ext "SAN=dns:push.example,dns:www.authenticom.net" \
  -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit
