package app.billing2;

/**
 * Billing period of a subscription plan: yearly base plans end in "-ppa", monthly ones in "-ppm".
 */
public enum BillingPeriod {
    PerAnno,
    PerMonth
}
