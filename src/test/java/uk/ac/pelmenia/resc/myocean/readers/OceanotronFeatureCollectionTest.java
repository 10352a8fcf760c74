/*
 * Reads the three sample datasets as profile, trajectory and point series feature collections. It
 * checks their features, the order of values along each feature's axis, and how findFeatures
 * applies spatial, depth and time ranges. The BeforeClass method clears the
 * OceanotronFeatureCollectionFactory registry and registers one collection per dataset, all with
 * the same TEMP and PSAL members. The read helper then gets a collection back from the factory by
 * id. Small helpers turn features into id lists, look a feature up, take its TEMP values, and
 * build times, ranges and WGS84 boxes for the queries.
 */
package uk.ac.pelmenia.resc.myocean.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.geotoolkit.referencing.crs.DefaultGeographicCRS;
import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.feature.Feature;
import uk.ac.pelmenia.resc.edal.feature.FeatureCollection;
import uk.ac.pelmenia.resc.edal.feature.PointSeriesFeature;
import uk.ac.pelmenia.resc.edal.feature.ProfileFeature;
import uk.ac.pelmenia.resc.edal.feature.TrajectoryFeature;
import uk.ac.pelmenia.resc.edal.geometry.impl.BoundingBoxImpl;
import uk.ac.pelmenia.resc.edal.position.HorizontalPosition;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.util.Extents;
import uk.ac.pelmenia.resc.myocean.readers.pointseries.OceanotronPointSeriesFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.profile.OceanotronProfileFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.trajectory.OceanotronTrajectoryFeatureCollection;

/**
 * The three collections over the sample data sets, registered with and read back through the
 * factory.
 */
public class OceanotronFeatureCollectionTest {

    @BeforeClass
    public static void register() {
        // The LinkedHashMap keeps TEMP before PSAL, and this one map of members is passed to all
        // three collections.
        Map<String, OceanotronMetadata> members = new LinkedHashMap<String, OceanotronMetadata>();
        members.put("TEMP", new OceanotronMetadata(null, null, 0f, 30f));
        members.put("PSAL", new OceanotronMetadata(null, null, 30f, 40f));
        // Clearing the registry first means that no collection registered elsewhere in the same
        // JVM can answer for these ids.
        OceanotronFeatureCollectionFactory.unregisterAllFeatureCollections();
        OceanotronFeatureCollectionFactory.registerFeatureCollection(
                new OceanotronProfileFeatureCollection("argo_profiles", "Argo", null, null, null, members));
        OceanotronFeatureCollectionFactory.registerFeatureCollection(
                new OceanotronTrajectoryFeatureCollection("drifter_trajectories", "Drifters", null, null, null, members));
        OceanotronFeatureCollectionFactory.registerFeatureCollection(
                new OceanotronPointSeriesFeatureCollection("mooring_timeseries", "Moorings", null, null, null, members));
    }

    private static FeatureCollection<? extends Feature> read(String id) throws Exception {
        // Only the id is passed to the factory, with location and name null, so the collection
        // returned is the one that register placed under that id.
        return new OceanotronFeatureCollectionFactory().read(null, id, null);
    }

    private static String ids(Collection<? extends Feature> features) {
        List<String> ids = new ArrayList<String>();
        for (Feature feature : features) {
            ids.add(feature.getId());
        }
        // Ids are joined with commas in iteration order, so the assertions also check the order in
        // which features come back.
        return String.join(",", ids);
    }

    private static Feature feature(Collection<? extends Feature> features, String id) {
        for (Feature feature : features) {
            if (feature.getId().equals(id)) {
                return feature;
            }
        }
        // Returns null when no feature has the id, so a later assertion on that feature fails with
        // a NullPointerException.
        return null;
    }

    private static List<Float> temp(Feature feature) {
        return feature.getMemberValues().get("TEMP");
    }

    private static List<Long> millis(List<TimePosition> times) {
        List<Long> millis = new ArrayList<Long>();
        for (TimePosition time : times) {
            millis.add(time.getValue());
        }
        return millis;
    }

    private static long t(String time) {
        return new DateTime(time).getMillis();
    }

    private static Extent<TimePosition> times(String low, String high) {
        return Extents.newExtent(new TimePosition(t(low)), new TimePosition(t(high)));
    }

    private static BoundingBoxImpl box(double minX, double minY, double maxX, double maxY) {
        return new BoundingBoxImpl(minX, minY, maxX, maxY, DefaultGeographicCRS.WGS84);
    }

    @Test
    public void profilesInDepthOrder() throws Exception {
        Collection<? extends Feature> features = read("argo_profiles").getFeatures();
        assertEquals("1,2,3,4", ids(features));
        // Profile 4 is stored at depths 150, 20, 1000.
        ProfileFeature profile = (ProfileFeature) feature(features, "4");
        // Depths and values are sorted together: profile 4, stored at 150, 20 and 1000, comes back
        // at 20, 150 and 1000, and each TEMP and PSAL value moves with its depth.
        assertEquals(Arrays.asList(20d, 150d, 1000d), profile.getDepths());
        assertEquals(Arrays.asList(7.4f, 4.2f, 2.5f), temp(profile));
        assertEquals(Arrays.asList(32.9f, 33.4f, 34.4f), profile.getMemberValues().get("PSAL"));
    }

    @Test
    public void trajectoriesInTimeOrder() throws Exception {
        Collection<? extends Feature> features = read("drifter_trajectories").getFeatures();
        assertEquals("1,2,3", ids(features));
        // Drifter 3 is stored at 12:00, 00:00, 06:00.
        TrajectoryFeature drifter = (TrajectoryFeature) feature(features, "3");
        // Times are compared as epoch milliseconds through the millis and t helpers, so the
        // DateTime time zone plays no part.
        assertEquals(Arrays.asList(t("2024-05-03T00:00:00Z"), t("2024-05-03T06:00:00Z"), t("2024-05-03T12:00:00Z")),
                millis(drifter.getTimes()));
        List<Double> longitudes = new ArrayList<Double>();
        for (HorizontalPosition position : drifter.getPositions()) {
            longitudes.add(position.getX());
        }
        // Longitudes follow the same sort by time, so each position stays paired with its time.
        assertEquals(Arrays.asList(4.2, 4.6, 5.0), longitudes);
        assertEquals(Arrays.asList(16.5f, 16.9f, 17.2f), temp(drifter));
    }

    @Test
    public void pointSeriesInTimeOrder() throws Exception {
        Collection<? extends Feature> features = read("mooring_timeseries").getFeatures();
        assertEquals("1,2,3", ids(features));
        // Mooring 3 is stored at 02:00, 00:00, 01:00.
        PointSeriesFeature mooring = (PointSeriesFeature) feature(features, "3");
        assertEquals(Arrays.asList(t("2024-06-01T00:00:00Z"), t("2024-06-01T01:00:00Z"), t("2024-06-01T02:00:00Z")),
                millis(mooring.getTimes()));
        assertEquals(Arrays.asList(13.8f, 13.9f, 14.1f), temp(mooring));
    }

    @Test
    public void featureById() throws Exception {
        FeatureCollection<? extends Feature> moorings = read("mooring_timeseries");
        assertEquals(Arrays.asList(19.5f, 19.6f, 19.4f), temp(moorings.getFeatureById("2")));
        // An id with no feature gives null rather than an exception.
        assertNull(moorings.getFeatureById("99"));
    }

    /** A query the server refuses is an error, not an empty collection. */
    @Test(expected = IllegalStateException.class)
    public void unknownDataSetIsAnError() {
        // Constructing the collection already queries the server, so an unknown dataset fails at
        // once with IllegalStateException.
        new OceanotronProfileFeatureCollection("no_such_set", "None", null, null, null,
                new LinkedHashMap<String, OceanotronMetadata>());
    }

    @Test
    public void unconstrainedQueryReturnsTheCachedFeature() throws Exception {
        FeatureCollection<? extends Feature> profiles = read("argo_profiles");
        // An unconstrained call returns a single feature, feature 1, and a second call hands back
        // the same object, so the result is kept rather than rebuilt.
        Collection<? extends Feature> first = profiles.findFeatures(null, null, null, null);
        assertEquals("1", ids(first));
        assertSame(first.iterator().next(), profiles.findFeatures(null, null, null, null).iterator().next());
    }

    /** Position and time select whole profiles; depth keeps the rows in range. */
    @Test
    public void profileCriteria() throws Exception {
        FeatureCollection<? extends Feature> profiles = read("argo_profiles");
        assertEquals("1,2", ids(profiles.findFeatures(box(-40, 30, 0, 50), null, null, null)));
        // The depth range 400 to 1200 keeps profiles 1 and 4 and trims profile 1 to its one row in
        // range, with TEMP 9.8.
        Collection<? extends Feature> deep = profiles.findFeatures(null, Extents.newExtent(400d, 1200d), null, null);
        assertEquals("1,4", ids(deep));
        assertEquals(Arrays.asList(9.8f), temp(feature(deep, "1")));
        // The time window selects profiles 2 and 3, each kept whole.
        assertEquals("2,3", ids(profiles.findFeatures(null, null,
                times("2024-02-01T00:00:00Z", "2024-03-31T00:00:00Z"), null)));
    }

    /** Position, depth and time all keep the rows in range. */
    @Test
    public void trajectoryCriteria() throws Exception {
        FeatureCollection<? extends Feature> drifters = read("drifter_trajectories");
        // The box from longitude 178 to 180 and latitude -12 to -9 keeps drifter 2 and only its
        // two rows inside it, with TEMP 28.4 and 28.6.
        Collection<? extends Feature> east = drifters.findFeatures(box(178, -12, 180, -9), null, null, null);
        assertEquals("2", ids(east));
        assertEquals(Arrays.asList(28.4f, 28.6f), temp(feature(east, "2")));
        // The depth range 0 to 10 keeps only drifter 3.
        assertEquals("3", ids(drifters.findFeatures(null, Extents.newExtent(0d, 10d), null, null)));
        // The six-hour window keeps drifter 1 with just the two rows that fall inside it.
        Collection<? extends Feature> morning = drifters.findFeatures(null, null,
                times("2024-05-01T06:00:00Z", "2024-05-01T12:00:00Z"), null);
        assertEquals("1", ids(morning));
        assertEquals(Arrays.asList(22.3f, 22.0f), temp(feature(morning, "1")));
    }

    /** Position and depth select whole series; time keeps the rows in range. */
    @Test
    public void pointSeriesCriteria() throws Exception {
        FeatureCollection<? extends Feature> moorings = read("mooring_timeseries");
        // The box and the depth range both select whole series, 1 and 3; only the time range trims
        // rows.
        assertEquals("1,3", ids(moorings.findFeatures(box(-80, 30, 10, 50), null, null, null)));
        assertEquals("1,3", ids(moorings.findFeatures(null, Extents.newExtent(20d, 200d), null, null)));
        // The window from 01:30 to 04:00 returns all three moorings, with mooring 1 cut to its two
        // rows with TEMP 12.1 and 12.4.
        Collection<? extends Feature> late = moorings.findFeatures(null, null,
                times("2024-06-01T01:30:00Z", "2024-06-01T04:00:00Z"), null);
        assertEquals("1,2,3", ids(late));
        assertEquals(Arrays.asList(12.1f, 12.4f), temp(feature(late, "1")));
    }
}
