/*
 * Immutable value holding three timestamps. Equality and hashing cover all three fields, so two
 * instances match only when every value matches.
 */
package app.startup;

/**
 * Time values captured at app start.
 */
public final class StartupTime {
  public final long epochMillis;
  public final long elapsedRealtime;
  public final long uptimeMillis;

  public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis)
  {
    this.epochMillis = epochMillis;
    this.elapsedRealtime = elapsedRealtime;
    this.uptimeMillis = uptimeMillis;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof StartupTime) {
      StartupTime other = (StartupTime) obj;
      return (this.epochMillis == other.epochMillis)
             && (this.elapsedRealtime == other.elapsedRealtime)
             && (this.uptimeMillis == other.uptimeMillis);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Each long is folded to an int by XORing its high and low halves, and the three results are
    // mixed with the multiplier 1000003, letting int overflow wrap.
    return ((((int) (epochMillis ^ (epochMillis >>> 32)) ^ 1000003) * 1000003
      ^ (int) (elapsedRealtime ^ (elapsedRealtime >>> 32))) * 1000003)
      ^ (int) (uptimeMillis ^ (uptimeMillis >>> 32));
  }

  @Override
  public String toString() {
    return "StartupTime{epochMillis="+epochMillis
      +", elapsedRealtime="+elapsedRealtime
      +", uptimeMillis="+uptimeMillis+"}";
  }

}
