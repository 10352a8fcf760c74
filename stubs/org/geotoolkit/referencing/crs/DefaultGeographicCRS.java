// Stand-in for GeoToolkit's org.geotoolkit.referencing.crs.DefaultGeographicCRS (not served by a
// registry): SIS's DefaultGeographicCRS with the static WGS84 that the readers and the core use.
package org.geotoolkit.referencing.crs;

import org.apache.sis.referencing.CommonCRS;
import org.opengis.referencing.crs.GeographicCRS;

/**
 * Geographic CRS with a WGS84 constant, longitude first.
 */
public class DefaultGeographicCRS extends org.apache.sis.referencing.crs.DefaultGeographicCRS {

    private static final long serialVersionUID = 1L;

    /** WGS84 with (longitude, latitude) axes in degrees. */
    public static final DefaultGeographicCRS WGS84 =
            new DefaultGeographicCRS(CommonCRS.WGS84.normalizedGeographic());

    private DefaultGeographicCRS(GeographicCRS crs) {
        super(crs);
    }
}
