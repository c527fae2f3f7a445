/*
 * Pairs a required version tag with an optional asset name as an immutable value. Equality,
 * hashing and the string form all compare or print both fields.
 */
package io.github.ralretec.byedpi.data;

import kotlin.jvm.internal.Intrinsics;

public final class SmartVpnRuntimeMetadata {
    private final String versionTag;
    private final String assetName;

    public SmartVpnRuntimeMetadata(final String versionTag, final String assetName) {
        Intrinsics.checkNotNullParameter(versionTag, "versionTag");
        this.versionTag = versionTag;
        // Unlike versionTag, assetName is not null-checked, so it may be null here.
        this.assetName = assetName;
    }

    public final String getVersionTag() {
        return versionTag;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SmartVpnRuntimeMetadata)) return false;

        SmartVpnRuntimeMetadata that = (SmartVpnRuntimeMetadata) other;

        if (!Intrinsics.areEqual(this.versionTag, that.versionTag)) return false;
        // Intrinsics.areEqual treats two nulls as equal, so two instances with the same tag and no
        // asset name compare equal.
        if (!Intrinsics.areEqual(this.assetName, that.assetName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = versionTag.hashCode();
        // A null assetName contributes 0, which keeps hashCode consistent with equals for
        // instances whose asset name is null.
        result = 31 * result + (assetName != null ? assetName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SmartVpnRuntimeMetadata(versionTag="
         + versionTag
         + ", assetName="
         + assetName
         + ")";
    }
}
