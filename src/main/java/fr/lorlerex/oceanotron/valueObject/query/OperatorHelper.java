package fr.lorlerex.oceanotron.valueObject.query;

/**
 * Finds an Operator from its symbol.
 */
public class OperatorHelper {

	/**
	 * @return the operator whose symbol is given, null for an unknown symbol
	 */
	public static Operator fromSymbol(String symbol) {
		for (Operator operator : Operator.values()) {
			// Exact match, so " >=" with a space or a null symbol gives null.
			if (operator.getSYMBOL().equals(symbol)) {
				return operator;
			}
		}
		return null;
	}
}
