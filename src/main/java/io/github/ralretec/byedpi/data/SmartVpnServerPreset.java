/*
 * Describes a named server preset: a display name and location plus the same connection fields
 * SmartVpnProfile holds. toProfile copies the connection fields into a new profile and leaves name
 * and location behind. The fields are not final, and this class assigns none of them.
 */
package io.github.ralretec.byedpi.data;

import kotlin.jvm.internal.Intrinsics;

public final class SmartVpnServerPreset {
    private String name;
    private String location;
    private String host;
    private int port;
    private String serverName;
    private String uuid;
    private String publicKey;
    private String shortId;
    private String fingerprint;
    private String flow;
    private String encryption;

    public final String getLocation() {
        return location;
    }

    public final String getName() {
        return name;
    }

    /**
     * The SmartVpnProfile constructor throws if any of the eight strings passed here is null, so
     * every one must be set before conversion. An unset port stays 0, which yields a profile that
     * isValid rejects.
     */
    public final SmartVpnProfile toProfile() {
        return new SmartVpnProfile(
            host,
            port,
            serverName,
            uuid,
            publicKey,
            shortId,
            fingerprint,
            flow,
            encryption
        );
    }

    @Override
    public int hashCode() {
        // Calls hashCode directly on each string field, so every string field, name and location
        // included, must be non-null here. Port adds its raw value.
        int result = name.hashCode();
        result = 31 * result + location.hashCode();
        result = 31 * result + host.hashCode();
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

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SmartVpnServerPreset)) return false;

        SmartVpnServerPreset that = (SmartVpnServerPreset) other;

        // Compares name and location first, then the connection fields in the order toProfile
        // passes them. The null-tolerant Intrinsics.areEqual means two unset fields count as
        // equal.
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.location, that.location)) return false;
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
        // Prints all eleven fields in declaration order, uuid and public key included.
        return "SmartVpnServerPreset(name="
         + name
         + ", location="
         + location
         + ", host="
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
