/*
 * Immutable result made of a success flag and an optional message. equals and hashCode both use
 * both fields. A null message equals only another null message and hashes as 0.
 */
package app.punch;

import kotlin.jvm.internal.Intrinsics;


public final class Outcome {
  public final boolean ok;
  public final String message;

  public Outcome(String message, boolean ok) {
    this.ok = ok;
    this.message = message;
  }

  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Outcome)) {
      return false;
    }
    Outcome other = (Outcome) obj;
    if (this.ok != other.ok) {
      return false;
    }
    if (!Intrinsics.areEqual(this.message, other.message)) {
      return false;
    }
    return true;
  }

  public final int hashCode() {
    // Example: ok=true with a null message gives 1231 * 31 + 0 = 38161.
    int hash = Boolean.hashCode(this.ok) * 31;
    String str = this.message;
    return hash + (str == null ? 0 : str.hashCode());
  }

  public final String toString() {
    return "Outcome(ok=" + this.ok + ", message=" + this.message + ")";
  }
}
