/*
 * Registers one profile, one trajectory and one point-series collection with
 * OceanotronFeatureCollectionFactory, then reads each back from a new factory by id and name and
 * prints what it holds and what four queries return. All registrations happen before the first
 * read. The three collections share one members map, so each offers TEMP and PSAL with the same
 * units and phenomena. For each collection, query runs getFeatures, then three findFeatures calls
 * that each set a single constraint (box, depth range or time range) with the others null, then
 * getFeatureById, and print writes one line per feature.
 */
package uk.ac.pelmenia.resc.myocean.readers;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotoolkit.referencing.crs.DefaultGeographicCRS;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.Phenomenon;
import uk.ac.pelmenia.resc.edal.Unit;
import uk.ac.pelmenia.resc.edal.feature.Feature;
import uk.ac.pelmenia.resc.edal.feature.FeatureCollection;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.geometry.impl.BoundingBoxImpl;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.util.Extents;
import uk.ac.pelmenia.resc.myocean.readers.pointseries.OceanotronPointSeriesFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.profile.OceanotronProfileFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.trajectory.OceanotronTrajectoryFeatureCollection;

/**
 * Example of the map server's part: registers one collection of each kind over the sample
 * datasets, reads each back through the factory and prints what each query returns.
 */
public class ReadersExample {

    public static void main(String[] args) throws IOException {
        // LinkedHashMap keeps TEMP before PSAL, so anything that iterates this map sees the
        // members in insertion order.
        Map<String, OceanotronMetadata> members = new LinkedHashMap<String, OceanotronMetadata>();
        members.put("TEMP", new OceanotronMetadata(new Unit("degree_Celsius"),
                new Phenomenon("sea_water_temperature"), -2f, 35f));
        members.put("PSAL", new OceanotronMetadata(new Unit("PSU"),
                new Phenomenon("sea_water_salinity"), 30f, 40f));
        // The whole globe in WGS84 longitude and latitude is given to every collection as its box;
        // the vertical and time extents are passed as null.
        BoundingBox world = new BoundingBoxImpl(-180, -90, 180, 90, DefaultGeographicCRS.WGS84);

        OceanotronFeatureCollectionFactory.registerFeatureCollection(new OceanotronProfileFeatureCollection(
                "argo_profiles", "Argo profiles", world, null, null, members));
        OceanotronFeatureCollectionFactory.registerFeatureCollection(new OceanotronTrajectoryFeatureCollection(
                "drifter_trajectories", "Surface drifters", world, null, null, members));
        OceanotronFeatureCollectionFactory.registerFeatureCollection(new OceanotronPointSeriesFeatureCollection(
                "mooring_timeseries", "Moorings", world, null, null, members));

        // A fresh factory instance: the collections were registered through the static method
        // above, and read gets null as its first argument.
        OceanotronFeatureCollectionFactory factory = new OceanotronFeatureCollectionFactory();
        // Each call passes a collection read back by id and name, a search box, a depth extent, a
        // time window and the id for getFeatureById; for the profiles the box runs from -40 to 0
        // in longitude and 30 to 50 in latitude.
        query(factory.read(null, "argo_profiles", "Argo profiles"),
                box(-40, 30, 0, 50), Extents.newExtent(400d, 1200d),
                times("2024-02-01T00:00:00Z", "2024-03-31T00:00:00Z"), "4");
        query(factory.read(null, "drifter_trajectories", "Surface drifters"),
                box(0, 40, 10, 45), Extents.newExtent(0d, 10d),
                times("2024-05-02T00:00:00Z", "2024-05-02T23:00:00Z"), "3");
        query(factory.read(null, "mooring_timeseries", "Moorings"),
                box(-80, 30, 10, 50), Extents.newExtent(20d, 200d),
                times("2024-06-01T02:30:00Z", "2024-06-01T04:00:00Z"), "3");
    }

    /**
     * Arguments go in the order minX, minY, maxX, maxY, as BoundingBoxImpl takes them, always in
     * WGS84.
     */
    private static BoundingBox box(double minX, double minY, double maxX, double maxY) {
        return new BoundingBoxImpl(minX, minY, maxX, maxY, DefaultGeographicCRS.WGS84);
    }

    /**
     * Joda parses each ISO 8601 string, and the trailing Z fixes UTC, so "2024-02-01T00:00:00Z"
     * gives the same epoch milliseconds whatever the default zone; the two become the low and high
     * ends of the extent.
     */
    private static Extent<TimePosition> times(String low, String high) {
        return Extents.newExtent(new TimePosition(new DateTime(low).getMillis()),
                new TimePosition(new DateTime(high).getMillis()));
    }

    /**
     * Prints the collection id as a header, then each result under a label that echoes the
     * constraint used.
     */
    private static void query(FeatureCollection<? extends Feature> collection, BoundingBox bbox,
            Extent<Double> zRange, Extent<TimePosition> tRange, String id) {
        System.out.println("== " + collection.getId());
        print("getFeatures()", collection.getFeatures());
        print("bbox x " + bbox.getMinX() + ".." + bbox.getMaxX() + ", y " + bbox.getMinY() + ".." + bbox.getMaxY(),
                collection.findFeatures(bbox, null, null, null));
        print("depth " + zRange.getLow() + ".." + zRange.getHigh(),
                collection.findFeatures(null, zRange, null, null));
        // Times are printed back in UTC so the label matches the Z strings given to times.
        print("time " + new DateTime(tRange.getLow().getValue(), DateTimeZone.UTC) + ".."
                + new DateTime(tRange.getHigh().getValue(), DateTimeZone.UTC),
                collection.findFeatures(null, null, tRange, null));
        // getFeatureById returns a single feature, which is wrapped in a one-element list so that
        // print can write it like the other results.
        print("getFeatureById(" + id + ")", Collections.singletonList(collection.getFeatureById(id)));
    }

    /**
     * Writes one line per feature: two spaces, its id, then its member values as their toString
     * renders them.
     */
    private static void print(String query, Collection<? extends Feature> features) {
        System.out.println(query + ":");
        for (Feature feature : features) {
            System.out.println("  " + feature.getId() + " " + feature.getMemberValues());
        }
    }
}
