-- Prosody (Debian package) for runs and tests of the notification agent's Jabber client:
-- loopback only, plain c2s on port 15222, no TLS, no server-to-server, in-band registration on.
-- Started by .ci/prosody.sh; accounts live under /tmp/kaos-prosody (data, log).

run_as_root = true
daemonize = false
data_path = "/tmp/kaos-prosody/data"
certificates = "/tmp/kaos-prosody/certs"
log = { info = "/tmp/kaos-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }

modules_enabled = { "roster", "saslauth", "disco", "register", "ping" }
modules_disabled = { "s2s", "tls" }

authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"
