/*
 * Serves a feature collection by querying an Oceanotron service and turning each returned feature
 * into the subclass's own feature type. Each public lookup builds a query, either by ID or by
 * member names with optional box, depth and time ranges. makeRequest then pulls features one at a
 * time through the service's session manager, up to a limit, and the abstract getNewFeature
 * converts each one. The column names used for the spatio-temporal criteria depend on whether this
 * is a trajectory, point series or profile subclass. An unconstrained search fetches a single
 * feature and keeps it in cachedFeature, and the constructor runs that search once. Subclasses can
 * use sortedIndices and getMemberValues to read member values in depth or time order.
 */
package uk.ac.pelmenia.resc.myocean.readers;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geotoolkit.referencing.crs.DefaultGeographicCRS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.ac.pelmenia.resc.edal.Extent;
import uk.ac.pelmenia.resc.edal.Unit;
import uk.ac.pelmenia.resc.edal.feature.Feature;
import uk.ac.pelmenia.resc.edal.feature.FeatureCollection;
import uk.ac.pelmenia.resc.edal.geometry.BoundingBox;
import uk.ac.pelmenia.resc.edal.geometry.impl.BoundingBoxImpl;
import uk.ac.pelmenia.resc.edal.position.TimePosition;
import uk.ac.pelmenia.resc.edal.position.VerticalPosition;
import uk.ac.pelmenia.resc.edal.util.Extents;
import uk.ac.pelmenia.resc.myocean.readers.pointseries.OceanotronPointSeriesFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.profile.OceanotronProfileFeatureCollection;
import uk.ac.pelmenia.resc.myocean.readers.trajectory.OceanotronTrajectoryFeatureCollection;

/**
 * Provides an implementation of the {@link FeatureCollection} interface
 * which queries Oceanotron for its features.
 *
 * @param <F> the type of {@link Feature}
 * 
 */
public abstract class OceanotronFeatureCollection<F extends Feature> 
                                          implements FeatureCollection<F> {
    
    private final Logger log = LoggerFactory.getLogger(OceanotronFeatureCollection.class);

    private String id;
    private String name;
    private BoundingBox bbox;
    private Extent<VerticalPosition> vExtent;
    private Extent<TimePosition> tExtent;
    /**
     * Maps each member ID to its unit, phenomenon and scale range; its keys are the members
     * queried when a caller names none.
     */
    protected Map<String, OceanotronMetadata> members2Metadata;
    
    /**
     * Set only by an unconstrained findFeatures call that yields a feature, and never cleared, so
     * later unconstrained calls return this one feature without a new request.
     */
    private Feature cachedFeature = null;
    
    public OceanotronFeatureCollection(String id, String name, BoundingBox bbox, Extent<VerticalPosition> vExtent,
                                       Extent<TimePosition> tExtent, 
                                       Map<String, OceanotronMetadata> members2UnitsAndPhenomena){
        this.id = id;
        this.name = name;
        this.bbox = bbox;
        this.vExtent = vExtent;
        this.tExtent = tExtent;
        this.members2Metadata = members2UnitsAndPhenomena;
        // Primes cachedFeature with one feature from an unconstrained search, so the fields above
        // must already be set; this runs the subclass's getNewFeature before the subclass's own
        // constructor body has run.
        this.findFeatures(null, null, null, null);
    }
    
    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public F getFeatureById(String id) {
        /* Build the query. */
        QueryVO queryVO = getIdQuery(id);
        // A limit of two is enough to tell one match from several without fetching every match:
        // one feature followed by the closing COMPLETED response also takes two responses.
        List<AbstractFeature> features = makeRequest(queryVO, 2);
        if(features.size() > 1){
            throw new IllegalStateException("Multiple features returned for a single ID");
        }
        // No match gives null rather than an exception.
        if(features.size() == 0){
            return null;
        }
        return getNewFeature(features.get(0));
    }

    @Override
    public Collection<F> getFeatures() {
        // A whole-globe box keeps this call out of the unconstrained single-feature case in
        // findFeatures, so every matching feature is fetched with no limit.
        Collection<? extends F> features = this.findFeatures(
                new BoundingBoxImpl(-180d, -90d, 180d, 90, DefaultGeographicCRS.WGS84), null, null, null);
        return (Collection<F>) features;
    }

    @Override
    public Set<String> getMemberIdsInCollection() {
        // This is the map's own key set, so removing an ID from it also removes that member from
        // members2Metadata.
        return this.members2Metadata.keySet();
    }

    @Override
    public Collection<? extends F> findFeatures(final BoundingBox boundingBox, 
            final Extent<Double> zRange, 
            final Extent<TimePosition> tRange, 
            Set<String> memberNames) {
        // -1 means no limit; makeRequest turns it into Integer.MAX_VALUE.
        int limit = -1;
        boolean cache = false;
        /* An unconstrained query only fetches (and caches) a single feature */
        if(boundingBox == null && zRange == null && tRange == null){
            if(this.cachedFeature != null){
                // The cached feature is returned whatever memberNames asks for.
                return Arrays.asList((F) this.cachedFeature);
            } else {
                limit = 1;
                cache = true;
            }
        }
        // Null memberNames means every member in members2Metadata.
        if(memberNames == null){
            memberNames = this.getMemberIdsInCollection();
        }
    
        QueryVO queryVO = getSpatioTemporalQuery(memberNames, boundingBox, zRange, tRange);
        List<AbstractFeature> features = makeRequest(queryVO, limit);
        
        List<F> edalFeatures = new ArrayList<F>();
        for(AbstractFeature feature : features){
            F newFeature = getNewFeature(feature);
            // Features that getNewFeature turns into null are dropped, so the result can be
            // shorter than what the service returned.
            if(newFeature != null){
                edalFeatures.add(newFeature);
            }
        }
        // If nothing was converted, nothing is cached and the next unconstrained call queries the
        // service again.
        if(cache && edalFeatures.size() > 0){
            this.cachedFeature = edalFeatures.get(0);
        }
        return edalFeatures;
    }

    @Override
    public BoundingBox getCollectionBoundingBox() {
        return this.bbox;
    }

    @Override
    public Extent<VerticalPosition> getCollectionVerticalExtent() {
        return this.vExtent;
    }

    @Override
    public Extent<TimePosition> getCollectionTimeExtent() {
        return this.tExtent;
    }
    
    /**
     * Converts one Oceanotron feature; a null result is dropped by findFeatures but passed on as
     * is by getFeatureById.
     */
    protected abstract F getNewFeature(final AbstractFeature oceanotronFeature);

    /**
     * @return the indices of the measures, in the order of their values (depths or times)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected static List<Integer> sortedIndices(final List<MeasureVO> axisMeasures) {
        List<Integer> dataIndices = new ArrayList<Integer>();
        for (int i = 0; i < axisMeasures.size(); i++) {
            dataIndices.add(i);
        }
        // List.sort is stable, so equal values keep their original order; the values must be
        // non-null and comparable with each other. Example: values 30, 10, 20 give indices [1, 2,
        // 0].
        dataIndices.sort(Comparator.comparing(i -> (Comparable) axisMeasures.get(i).getValue()));
        return dataIndices;
    }

    /**
     * @return each member's values, read in the order of the given measure indices
     */
    protected Map<String, List<Float>> getMemberValues(AbstractFeature oceanotronFeature, List<Integer> dataIndices) {
        // Position i in each member list reads measure dataIndices[i]; for [1, 2, 0] the map holds
        // 0→1, 1→2, 2→0. Every member's list shares this one map.
        Map<Integer, Integer> orderedIndexToDataIndex = new HashMap<Integer, Integer>();
        for (int i = 0; i < dataIndices.size(); i++) {
            orderedIndexToDataIndex.put(i, dataIndices.get(i));
        }
        // The linked map keeps members in the key order of members2Metadata, and each list reads
        // its values only when first used.
        Map<String, List<Float>> memberValues = new LinkedHashMap<String, List<Float>>();
        for (String memberName : this.members2Metadata.keySet()) {
            memberValues.put(memberName, new OceanotronValueList(oceanotronFeature, orderedIndexToDataIndex, memberName));
        }
        return memberValues;
    }

    private List<AbstractFeature> makeRequest(QueryVO queryVO, int limit) {
        // A negative limit means no limit.
        if(limit < 0){
            limit = Integer.MAX_VALUE;
        }
        ServiceLocator serviceLocator = ServiceLocator.instance();
        SessionManager sessionManager = serviceLocator.getSessionManager();
        List<AbstractFeature> features = new ArrayList<AbstractFeature>();
        try {
            // Counts every response taken, including the last one; the loop ends on a COMPLETED
            // response or when the count reaches the limit, and the do-while takes at least one
            // response even for a limit of 0.
            int nFeature = 0;
            // The session is opened for this collection's ID before any feature is pulled from it.
            sessionManager.init(queryVO, this.id);
            FeatureResponseVO currentFeatureResponse;
            do {
                currentFeatureResponse = sessionManager.getNextFeatureFromChainProcess();
                AbstractFeature currentFeature = currentFeatureResponse.getFeature();
                /*
                 * Status COMPLETED here, means that all found Feature have been returned.
                 */
                if (!Status.COMPLETED.equals(currentFeatureResponse.getStatus())) {
                    features.add(currentFeature);
                }
                nFeature++;
            } while(!Status.COMPLETED.equals(currentFeatureResponse.getStatus()) && nFeature < limit);
            
        } catch (Exception e) {
            // A failure reaches the caller, rather than passing for a short or empty result.
            throw new IllegalStateException(e);
        }
        return features;
    }
    
    /**
     * Builds a query that selects each requested member's values plus the platform number and
     * feature ID. It adds a pair of inclusive criteria for each non-null constraint, in the order
     * longitude, latitude, depth, time.
     */
    private QueryVO getSpatioTemporalQuery(Set<String> memberNames, BoundingBox bbox,
            Extent<Double> zExtent, Extent<TimePosition> tExtent) {
        /* Build the query. */
        QueryVO queryVO = new QueryVO();
        queryVO.setIdCriteria(new ArrayList<String>());
        queryVO.setValuesMeasuresCriteria(new ArrayList<CriteriaSetVO>());
        List<String> parameterList = new ArrayList<String>();
        for (String memberName : memberNames) {
            parameterList.add("feature.record." + memberName + ".value");
        }
        parameterList.add("feature.platform_number");
        parameterList.add("feature.id");
        queryVO.setSelectedParametersCriteria(parameterList);
        List<CriteriaSetVO> spatiotemporalCriteria = new ArrayList<CriteriaSetVO>();
        
        CriteriaSetVO lonMinCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO lonMaxCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO latMinCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO latMaxCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO depthMinCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO depthMaxCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO timeMinCriteriaSetVO = new CriteriaSetVO();
        CriteriaSetVO timeMaxCriteriaSetVO = new CriteriaSetVO();
        
        try {
            // Where each coordinate lives depends on the subclass: trajectories hold x, y, z and t
            // per record; point series hold fixed x, y and z with t per record; profiles hold
            // fixed x, y and t with z per record. For any other subclass the criteria names stay
            // unset.
            if(this instanceof OceanotronTrajectoryFeatureCollection){
                lonMinCriteriaSetVO.setCriteriaName("feature.record.x.value");
                lonMaxCriteriaSetVO.setCriteriaName("feature.record.x.value");
                latMinCriteriaSetVO.setCriteriaName("feature.record.y.value");
                latMaxCriteriaSetVO.setCriteriaName("feature.record.y.value");
                depthMinCriteriaSetVO.setCriteriaName("feature.record.z.value");
                depthMaxCriteriaSetVO.setCriteriaName("feature.record.z.value");
                timeMinCriteriaSetVO.setCriteriaName("feature.record.t.value");
                timeMaxCriteriaSetVO.setCriteriaName("feature.record.t.value");
            } else if (this instanceof OceanotronPointSeriesFeatureCollection){
                lonMinCriteriaSetVO.setCriteriaName("feature.x");
                lonMaxCriteriaSetVO.setCriteriaName("feature.x");
                latMinCriteriaSetVO.setCriteriaName("feature.y");
                latMaxCriteriaSetVO.setCriteriaName("feature.y");
                depthMinCriteriaSetVO.setCriteriaName("feature.z");
                depthMaxCriteriaSetVO.setCriteriaName("feature.z");
                timeMinCriteriaSetVO.setCriteriaName("feature.record.t.value");
                timeMaxCriteriaSetVO.setCriteriaName("feature.record.t.value");
            }else if (this instanceof OceanotronProfileFeatureCollection){
                lonMinCriteriaSetVO.setCriteriaName("feature.x");
                lonMaxCriteriaSetVO.setCriteriaName("feature.x");
                latMinCriteriaSetVO.setCriteriaName("feature.y");
                latMaxCriteriaSetVO.setCriteriaName("feature.y");
                depthMinCriteriaSetVO.setCriteriaName("feature.record.z.value");
                depthMaxCriteriaSetVO.setCriteriaName("feature.record.z.value");
                timeMinCriteriaSetVO.setCriteriaName("feature.t");
                timeMaxCriteriaSetVO.setCriteriaName("feature.t");
            }
            // Example: a box from (-10, 50) to (2, 60) adds x >= -10, x <= 2, y >= 50 and y <= 60,
            // all inclusive.
            if(bbox != null) {
                lonMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
                lonMinCriteriaSetVO.setValue(bbox.getMinX());
                spatiotemporalCriteria.add(lonMinCriteriaSetVO);
                lonMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
                lonMaxCriteriaSetVO.setValue(bbox.getMaxX());
                spatiotemporalCriteria.add(lonMaxCriteriaSetVO);
                latMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
                latMinCriteriaSetVO.setValue(bbox.getMinY());
                spatiotemporalCriteria.add(latMinCriteriaSetVO);
                latMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
                latMaxCriteriaSetVO.setValue(bbox.getMaxY());
                spatiotemporalCriteria.add(latMaxCriteriaSetVO);
            }
            if(zExtent != null) {
                depthMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
                depthMinCriteriaSetVO.setValue(zExtent.getLow());
                spatiotemporalCriteria.add(depthMinCriteriaSetVO);
                depthMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
                depthMaxCriteriaSetVO.setValue(zExtent.getHigh());
                spatiotemporalCriteria.add(depthMaxCriteriaSetVO);
            }
            if (tExtent != null) {
                timeMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
                // Time bounds are sent as the numeric value of each TimePosition, boxed as a
                // Double.
                timeMinCriteriaSetVO.setValue(new Double(tExtent.getLow().getValue()));
                spatiotemporalCriteria.add(timeMinCriteriaSetVO);
                timeMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
                timeMaxCriteriaSetVO.setValue(new Double(tExtent.getHigh().getValue()));
                spatiotemporalCriteria.add(timeMaxCriteriaSetVO);
            }
        } catch (Exception e) {
            // A query that lost some of its criteria would be sent as a wider one.
            throw new IllegalStateException(e);
        }

        queryVO.setSpatiotemporalCriteria(spatiotemporalCriteria);
        return queryVO;
    }
    
    /**
     * Builds a query that matches only the given ID and selects every known member's values, with
     * no spatio-temporal criteria.
     */
    private QueryVO getIdQuery(String id){
        /* Build the query. */
        QueryVO queryVO = new QueryVO();
        queryVO.setIdCriteria(Arrays.asList(id));
        queryVO.setValuesMeasuresCriteria(new ArrayList<CriteriaSetVO>());
        List<String> parameterList = new ArrayList<String>();
        for (String memberName : this.members2Metadata.keySet()) {
            parameterList.add("feature.record." + memberName + ".value");
        }
        parameterList.add("feature.platform_code");
        parameterList.add("feature.id");
        queryVO.setSelectedParametersCriteria(parameterList);
        queryVO.setSpatiotemporalCriteria(new ArrayList<CriteriaSetVO>());
        return queryVO;
    }
    
    /**
     * <p>Get the {@link Unit} for the given Member ID.</p>
     * 
     * @param id
     *            The id of the member.
     * @return the {@link Unit}, or {@code null} if the member is unknown
     */
    public Unit getUnitsForId(String id) {
        // A member that is absent from the map, or mapped to null, gives null.
        if (members2Metadata.get(id) == null){
            return null;
        }
        return members2Metadata.get(id).getUnit();
    }
    
    /**
     * @param id
     *            The id of the member.
     * @return the scale range, or an empty extent if the member is unknown
     */
    public Extent<Float> getScaleRangeForId(String id) {
        if (members2Metadata.get(id) == null){
            return Extents.emptyExtent(Float.class);
        }
        return members2Metadata.get(id).getScaleRange();
    }

}
