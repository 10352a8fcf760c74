package fr.lorlerex.oceanotron.valueObject.metadata;

/**
 * The spatio-temporal axes, in this order.
 */
public enum SpatioTemporalAxisNames {
	/**
	 * Declaration order sets ordinal() and values() order; reordering the constants changes both.
	 */
	X, Y, Z, T
}
