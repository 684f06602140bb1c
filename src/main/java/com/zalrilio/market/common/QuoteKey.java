package com.zalrilio.market.common;

/**
 * Overrides equals and hashCode, so equal keys hash alike and find each
 * other in a HashMap or HashSet.
 */
public class QuoteKey
{
    private int interval = 0;
    private String product = null;

	public QuoteKey(int interval, String product) {
		this.interval = interval;
		this.product = product;
	}

	public int getInterval() {
		return interval;
	}

	public String getProduct() {
		return product;
	}

	public boolean equals(Object o) {
		if (!(o instanceof QuoteKey)) return false;

		if ((interval == ((QuoteKey)o).getInterval()) &&
			(product.equals(((QuoteKey)o).getProduct()))) {
				return true;
		}
		
		return false;
	}

	public int hashCode() {
		return 31 * interval + (product == null ? 0 : product.hashCode());
	}
}
