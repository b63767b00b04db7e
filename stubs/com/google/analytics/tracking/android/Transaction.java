// Stand-in for the Google Analytics v2 library (Transaction): records nothing and sends nothing.
package com.google.analytics.tracking.android;

public class Transaction {

    private Transaction() {
    }

    public void addItem(Item item) {
    }

    public static class Builder {

        public Builder(String transactionId, long totalCostInMicros) {
        }

        public Builder setAffiliation(String affiliation) {
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        /**
         * Every builder value is ignored, so the built transaction carries no ID, cost, tax or
         * currency, unlike the library's.
         */
        public Transaction build() {
            return new Transaction();
        }
    }

    public static class Item {

        private Item() {
        }

        public static class Builder {

            public Builder(String sku, String name, long priceInMicros, long quantity) {
            }

            public Item build() {
                return new Item();
            }
        }
    }
}
