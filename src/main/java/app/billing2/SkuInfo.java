/*
 * Value object holding a purchased product identifier, its order id and its purchase token, with
 * equality, hashing and text form defined over all three fields.
 */
package app.billing2;

import kotlin.jvm.internal.Intrinsics;

public final class SkuInfo {
  public final String skuIdent;
  public final String orderId;
  public final String purchaseToken;

  public SkuInfo(String skuIdent, String orderId, String purchaseToken) {
    this.skuIdent = skuIdent;
    this.orderId = orderId;
    this.purchaseToken = purchaseToken;
  }

  @java.lang.Override
  public final boolean equals(Object object) {
    if (this == object) return true;
    if (!(object instanceof SkuInfo)) return false;
    SkuInfo skuInfo = (SkuInfo) object;
    if (!Intrinsics.areEqual(this.skuIdent, skuInfo.skuIdent)) return false;
    if (!Intrinsics.areEqual(this.orderId, skuInfo.orderId)) return false;
    if (!Intrinsics.areEqual(this.purchaseToken, skuInfo.purchaseToken)) return false;
    return true;
  }

  @java.lang.Override
  public final int hashCode() {
    // Computes (skuIdent*31 + orderId)*31 + purchaseToken, with int overflow wrapping. Unlike
    // equals, which tolerates nulls through areEqual, this dereferences every field, so all three
    // must be non-null before a SkuInfo is hashed.
    int result = (this.skuIdent.hashCode() * 31 + this.orderId.hashCode()) * 31;
    return this.purchaseToken.hashCode() + result;
  }

  @java.lang.Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    // The purchase token appears in the text form, so logging a SkuInfo also logs its token.
    sb.append("SkuInfo(skuIdent=").append(this.skuIdent).append(", orderId=").append(this.orderId).append(", purchaseToken=");
    return sb.append(this.purchaseToken).append(")").toString();
  }
}
