/*
 * Immutable pair of a creation time and an info string, built by SubscriptionManager.getRecord.
 */
package app.billing;

class SubscriptionRecord {
    final Long createdAt;
    final String info;

    SubscriptionRecord(Long createdAt, String info) {
        this.createdAt = createdAt;
        this.info = info;
    }
}
