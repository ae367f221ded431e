package uk.co.ixvotro.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * An amount of money in one currency, held to the currency's usual number of decimal places.
 */
public record SimpleMoney(Currency currency, BigDecimal amount) {

	public SimpleMoney {
		amount = amount.setScale(currency.getDefaultFractionDigits(), RoundingMode.HALF_EVEN);
	}

	/**
	 * The amount in the default currency of this locale (pounds sterling where the locale names
	 * no country).
	 */
	public SimpleMoney(BigDecimal amount) {
		this(Locale.getDefault().getCountry().isEmpty() ? Currency.getInstance("GBP")
				: Currency.getInstance(Locale.getDefault()), amount);
	}

	/**
	 * Reads the text {@link #toString()} gives: an amount, optionally after a currency symbol or
	 * code; without one the currency is the default.
	 * @throws IllegalArgumentException if the text is not such an amount.
	 */
	public static SimpleMoney parse(String text) {
		String value = text.strip();
		int start = 0;
		while (start < value.length() && !Character.isDigit(value.charAt(start)) && "-+.".indexOf(value.charAt(start)) < 0) {
			start++;
		}
		String symbol = value.substring(0, start).strip();
		BigDecimal amount = new BigDecimal(value.substring(start).strip());
		if (symbol.isEmpty()) {
			return new SimpleMoney(amount);
		}
		Currency currency = Currency.getAvailableCurrencies().stream()
				.filter(c -> c.getCurrencyCode().equals(symbol) || c.getSymbol().equals(symbol))
				.findFirst().orElseThrow(() -> new IllegalArgumentException("unknown currency: " + symbol));
		return new SimpleMoney(currency, amount);
	}

	@Override
	public String toString() {
		return currency.getSymbol() + amount.toPlainString();
	}
}
