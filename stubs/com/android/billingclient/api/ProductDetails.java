// Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library): a product as the
// stand-in store lists it (see BillingClient): a one-time offer for in-app products, one monthly offer with
// one pricing phase for subscriptions.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String formattedPrice;

    /** {@code price} is "<amount> <ISO 4217 code>", e.g. "4.99 USD". */
    ProductDetails(String productId, String productType, String price) {
        this.productId = productId;
        this.productType = productType;
        String[] parts = price.trim().split("\\s+");
        BigDecimal amount = new BigDecimal(parts[0]);
        priceAmountMicros = amount.movePointRight(6).longValueExact();
        priceCurrencyCode = parts.length > 1 ? parts[1] : "USD";
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(priceCurrencyCode));
        formattedPrice = format.format(amount);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Name and title both give the product id here, and the description is empty; the library
     * gives the texts the store holds for the product.
     */
    public String getName() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** Null for in-app products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public final class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    /**
     * Each subscription has this single offer, with a token made from the product id and one
     * monthly phase at the full price; the library lists the offers the store sends.
     */
    public final class SubscriptionOfferDetails {
        public String getOfferToken() {
            return "offer:" + productId;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public final class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public final class PricingPhase {
        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        /** ISO 8601 period. */
        public String getBillingPeriod() {
            return "P1M";
        }
    }
}
