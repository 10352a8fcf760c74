package fr.lorlerex.oceanotron.util;

import java.util.Collections;

import org.apache.sis.measure.Units;
import org.apache.sis.referencing.CommonCRS;
import org.apache.sis.referencing.crs.DefaultVerticalCRS;
import org.apache.sis.referencing.cs.DefaultCoordinateSystemAxis;
import org.apache.sis.referencing.cs.DefaultVerticalCS;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.cs.AxisDirection;
import org.opengis.referencing.crs.VerticalCRS;

/**
 * The vertical reference systems of the data sets: depth in metres and pressure in decibars, both
 * positive downwards. Each method returns the same instance on every call.
 */
public class OceanotronCRS {

	/**
	 * Built once when the class loads, so every VERTICAL_PRES call returns this same instance.
	 */
	private static final VerticalCRS PRES = pressure();

	public static VerticalCRS VERTICAL_DEPTH() {
		return CommonCRS.Vertical.DEPTH.crs();
	}

	public static VerticalCRS VERTICAL_PRES() {
		return PRES;
	}

	private static VerticalCRS pressure() {
		// The axis points DOWN in decibars like depth, so a greater pressure means a deeper
		// position.
		DefaultCoordinateSystemAxis axis = new DefaultCoordinateSystemAxis(
				Collections.singletonMap(IdentifiedObject.NAME_KEY, "Pressure"), "p", AxisDirection.DOWN, Units.DECIBAR);
		// Reuses the depth datum, so pressure and depth share the same vertical reference.
		return new DefaultVerticalCRS(Collections.singletonMap(IdentifiedObject.NAME_KEY, "Sea water pressure"),
				CommonCRS.Vertical.DEPTH.datum(),
				new DefaultVerticalCS(Collections.singletonMap(IdentifiedObject.NAME_KEY, "Pressure"), axis));
	}
}
