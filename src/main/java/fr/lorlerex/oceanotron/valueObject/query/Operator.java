package fr.lorlerex.oceanotron.valueObject.query;

/**
 * Comparison operators of a criteria, with their constraint expression symbols.
 */
public enum Operator {
	/**
	 * Symbols must stay distinct, as OperatorHelper returns the first match.
	 */
	EQUAL("="), NOT_EQUAL("!="), LESS("<"), GREATER(">"), LESS_EQUAL("<="), GREATER_EQUAL(">=");

	private final String symbol;

	private Operator(String symbol) {
		this.symbol = symbol;
	}

	public String getSYMBOL() {
		return symbol;
	}

	/**
	 * Tells whether a comparison of a value with a criteria value, giving compare, satisfies this
	 * operator.
	 */
	public boolean accepts(int compare) {
		// compare is a compareTo-style result: only its sign counts, so 5 and 1 give the same
		// answer.
		switch (this) {
		case EQUAL: return compare == 0;
		case NOT_EQUAL: return compare != 0;
		case LESS: return compare < 0;
		case GREATER: return compare > 0;
		case LESS_EQUAL: return compare <= 0;
		// The default covers GREATER_EQUAL, the only constant left.
		default: return compare >= 0;
		}
	}
}
