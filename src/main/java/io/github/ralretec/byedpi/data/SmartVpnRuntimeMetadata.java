package io.github.ralretec.byedpi.data;

import ru.ralretec.ObjectChecks;

/**
 * Pairs a runtime version tag with an asset name. Both fields take part in equals, hashCode and
 * toString.
 */
public final class SmartVpnRuntimeMetadata {
    private final String versionTag;
    private final String assetName;

    public SmartVpnRuntimeMetadata(final String versionTag, final String assetName) {
        // Only versionTag is checked here, so a null versionTag stops construction.
        ObjectChecks.checkParameterNotNull(versionTag, "versionTag");
        this.versionTag = versionTag;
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

        if (!ObjectChecks.areEqual(this.versionTag, that.versionTag)) return false;
        if (!ObjectChecks.areEqual(this.assetName, that.assetName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = versionTag.hashCode();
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
