-- Stand-in push server: Debian's prosody as the XMPP server XmppService logs in to (in-band
-- registration, plain authentication without TLS, data in a temp folder, port 5222).
run_as_root = true
pidfile = "/tmp/quarizo-prosody/prosody.pid"
data_path = "/tmp/quarizo-prosody"
log = { info = "/tmp/quarizo-prosody/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "push-server.example"
