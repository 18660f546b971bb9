/*
 * Immutable description of an available update: version name and code, download URL, optional
 * SHA-256 text, a mandatory flag and optional release notes. equals compares all six fields in
 * declaration order, and hashCode folds them with the usual multiply-by-31 chain. version and
 * downloadUrl are dereferenced without a null check, so hashCode needs both to be non-null. sha256
 * and releaseNotes may be null and then contribute 0. toString prints every field inside an
 * "Info(" prefix.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;


public final class UpdateInfo {
  public final String version;
  public final int versionCode;
  public final String downloadUrl;
  public final String sha256;
  public final boolean mandatory;
  public final String releaseNotes;

  public UpdateInfo(String version, int versionCode, String downloadUrl, String sha256, boolean mandatory, String releaseNotes) {
    this.version = version;
    this.versionCode = versionCode;
    this.downloadUrl = downloadUrl;
    this.sha256 = sha256;
    this.mandatory = mandatory;
    this.releaseNotes = releaseNotes;
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof UpdateInfo)) {
      return false;
    }
    UpdateInfo other = (UpdateInfo) obj;
    // Intrinsics.areEqual is null-aware, so two null strings compare equal here and never throw.
    if (!Intrinsics.areEqual(this.version, other.version)) {
      return false;
    }
    if (this.versionCode != other.versionCode) {
      return false;
    }
    if (!Intrinsics.areEqual(this.downloadUrl, other.downloadUrl)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.sha256, other.sha256)) {
      return false;
    }
    if (this.mandatory != other.mandatory) {
      return false;
    }
    if (!Intrinsics.areEqual(this.releaseNotes, other.releaseNotes)) {
      return false;
    }
    return true;
  }

  public final int hashCode() {
    // Throws NullPointerException if version is null; downloadUrl below has the same requirement.
    int hashCode = this.version.hashCode() * 31;
    int hashCode2 = (Integer.hashCode(this.versionCode) + hashCode) * 31;
    int hashCode3 = (this.downloadUrl.hashCode() + hashCode2) * 31;
    String str = this.sha256;
    // A null sha256 adds 0 before the next multiply, the same as a null releaseNotes at the end.
    int hashCode4 = (hashCode3 + (str == null ? 0 : str.hashCode())) * 31;
    int hashCode5 = (Boolean.hashCode(this.mandatory) + hashCode4) * 31;
    String str2 = this.releaseNotes;
    return hashCode5 + (str2 != null ? str2.hashCode() : 0);
  }

  public final String toString() {
    return "Info(version=" + this.version + ", versionCode=" + this.versionCode + ", downloadUrl=" + this.downloadUrl + ", sha256=" + this.sha256 + ", mandatory=" + this.mandatory
            + ", releaseNotes=" + this.releaseNotes + ")";
  }
}
