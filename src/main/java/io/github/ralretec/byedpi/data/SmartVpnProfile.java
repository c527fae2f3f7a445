/*
 * Holds the connection settings for one remote server as an immutable value: host and port plus
 * server name, uuid, public key, short id, fingerprint, flow and encryption strings. The
 * constructor rejects null for every string field, so equals, hashCode and toString read the
 * fields without null handling. isValid is a looser check on top of that. It requires a non-blank
 * host, server name, uuid and public key and a port in range, but leaves the other four strings
 * unexamined.
 */
package io.github.ralretec.byedpi.data;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SmartVpnProfile {
    private final String host;
    private final int port;
    private final String serverName;
    private final String uuid;
    private final String publicKey;
    private final String shortId;
    private final String fingerprint;
    private final String flow;
    private final String encryption;

    public SmartVpnProfile(
        final String host,
        final int port,
        final String serverName,
        final String uuid,
        final String publicKey,
        final String shortId,
        final String fingerprint,
        final String flow,
        final String encryption
    ) {
        // Each check throws with the parameter's name in the message when the argument is null.
        // Port is a primitive int, so it needs no check.
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(publicKey, "publicKey");
        Intrinsics.checkNotNullParameter(shortId, "shortId");
        Intrinsics.checkNotNullParameter(fingerprint, "fingerprint");
        Intrinsics.checkNotNullParameter(flow, "flow");
        Intrinsics.checkNotNullParameter(encryption, "encryption");
        this.host = host;
        this.port = port;
        this.serverName = serverName;
        this.uuid = uuid;
        this.publicKey = publicKey;
        this.shortId = shortId;
        this.fingerprint = fingerprint;
        this.flow = flow;
        this.encryption = encryption;
    }

    public final String getEncryption() {
        return encryption;
    }

    public final String getFingerprint() {
        return fingerprint;
    }

    public final String getFlow() {
        return flow;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final String getServerName() {
        return serverName;
    }

    public final String getShortId() {
        return shortId;
    }

    @Override
    public int hashCode() {
        // Folds the nine fields with the multiply-by-31 scheme, in the same order equals compares
        // them. Port adds its raw value. A field added to the class must go into hashCode, equals
        // and toString together, so that equal profiles keep hashing alike.
        int result = host.hashCode();
        result = 31 * result + port;
        result = 31 * result + serverName.hashCode();
        result = 31 * result + uuid.hashCode();
        result = 31 * result + publicKey.hashCode();
        result = 31 * result + shortId.hashCode();
        result = 31 * result + fingerprint.hashCode();
        result = 31 * result + flow.hashCode();
        result = 31 * result + encryption.hashCode();
        return result;
    }

    public final String getUuid() {
        return uuid;
    }

    public final boolean isValid() {
        // Blank means empty or whitespace only, so a host of spaces fails. The port must lie in
        // 1..65535: 443 passes, while 0 and 65536 fail. The range is checked before the three
        // remaining strings, and shortId, fingerprint, flow and encryption are not looked at, so a
        // valid profile may have them blank.
        if (!StringsKt.isBlank(host) && 1 <= port && port < 65536) {
            return !StringsKt.isBlank(serverName)
                && !StringsKt.isBlank(uuid)
                && !StringsKt.isBlank(publicKey);
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof SmartVpnProfile)) return false;

        SmartVpnProfile that = (SmartVpnProfile) other;

        if (!Intrinsics.areEqual(this.host, that.host)) return false;
        if (this.port != that.port) return false;
        if (!Intrinsics.areEqual(this.serverName, that.serverName)) return false;
        if (!Intrinsics.areEqual(this.uuid, that.uuid)) return false;
        if (!Intrinsics.areEqual(this.publicKey, that.publicKey)) return false;
        if (!Intrinsics.areEqual(this.shortId, that.shortId)) return false;
        if (!Intrinsics.areEqual(this.fingerprint, that.fingerprint)) return false;
        if (!Intrinsics.areEqual(this.flow, that.flow)) return false;
        if (!Intrinsics.areEqual(this.encryption, that.encryption)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, uuid and public key included.
        return "SmartVpnProfile(host="
         + host
         + ", port="
         + port
         + ", serverName="
         + serverName
         + ", uuid="
         + uuid
         + ", publicKey="
         + publicKey
         + ", shortId="
         + shortId
         + ", fingerprint="
         + fingerprint
         + ", flow="
         + flow
         + ", encryption="
         + encryption
         + ")";
    }
}
