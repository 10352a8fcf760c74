/*
 * Builds a ThreddsCatalog of datasets keyed by dataset id from the frontdesk configuration held by
 * DataSetManager. loadCacheDatas starts from an empty catalog and walks every frontdesk except
 * THREDDS. For each published dataset, createOrEditThreddsDataSet either appends the frontdesk to
 * an entry already in the catalog or, when the session manager reports at least one feature,
 * builds a new ThreddsDataSet. It fills that dataset's documentation, keywords, publisher, space
 * and time coverage and variables from the definition, the configuration and the feature metadata.
 * The finished catalog is read through getCatalog.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.cache;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.business.storageBusiness.StorageUnitSessionException;
import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.Parameter;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.manager.DataSetManager;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.util.LonLatPositionConverter;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.metadata.ParameterRangeVO;
import fr.lorlerex.oceanotron.valueObject.metadata.SpatioTemporalAxisNames;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordMetadataVO;

import java.util.Iterator;
import java.util.Map;

import org.geotoolkit.referencing.crs.DefaultGeographicCRS;
import org.joda.time.DateTime;
import org.opengis.referencing.crs.SingleCRS;

public class ThreddsCache {

	/** Thredds catalog */
	private ThreddsCatalog catalog;

	/**
	 * Constructor
	 * 
	 * @param catalog
	 *            the catalog
	 **/
	public ThreddsCache(ThreddsCatalog catalog) {
		// The argument is kept only until the next call, which replaces it with a fresh empty
		// catalog.
		this.catalog = catalog;
		loadCacheDatas();
	}

	/** Load catalog from the frontdesks configuration. **/
	public void loadCacheDatas() {
		this.catalog = new ThreddsCatalog();

		ServiceLocator serviceLocator = ServiceLocator.instance();
		SessionManager sessionManager = serviceLocator.getSessionManager();

		try {

			Iterator<String> frontdesks = DataSetManager.getInstance()
					.getFrontDesksMap().keySet().iterator();

			while (frontdesks.hasNext()) {
				String frontdesk = frontdesks.next();

				// THREDDS is skipped so that the catalog is built from the datasets the other
				// frontdesks publish.
				if (frontdesk.equals("THREDDS")) {
					continue;
				} else {
					DefineFrontDesk dfd = DataSetManager.getInstance()
							.getFrontDesksMap().get(frontdesk);

					for (PublishedDataSet pds : dfd.getPublishedDataSet()) {
						createOrEditThreddsDataSet(sessionManager, dfd, pds);
					}
				}
			}

		} catch (ManagerException e) {
			// Any failure stops the walk and is only printed; datasets added before it stay in the
			// catalog, so a partial catalog is served.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void createOrEditThreddsDataSet(SessionManager sessionManager,
			DefineFrontDesk dfd, PublishedDataSet pds) throws ManagerException,
			Exception {
		// The published ref is looked up among all dataset definitions, and that definition's id,
		// not the ref, keys the catalog.
		DefineDataSet dds = DataSetManager.getInstance()
				.getAllDataSetsDefinition().get(pds.getRef());

		// If the dataset is already in Thredds add this frontdesk,
		// otherwise create it when it has features
		if (catalog.get(dds.getId()) != null) {
			// A dataset published by several frontdesks is built once; later frontdesks are only
			// appended, and its published info and metadata stay those of the first frontdesk
			// visited. Example: A and B both publish d1 with 5 features, giving one entry listing
			// both.
			ThreddsDataSet dataset = catalog.get(dds.getId());
			dataset.addFrontDesk(dfd);
		} else {
			DataSetFeatureCollectionMetadataVO dataSetMetadata = sessionManager
					.getDataSetFeaturesCollectionMetadatas(dds.getId());
			// Datasets with zero features are left out; since nothing is stored, a later frontdesk
			// publishing the same dataset queries its metadata again.
			if (dataSetMetadata.getNumberOfFeatures().intValue() > 0) {

				// Create a new ThreddsDataset
				ThreddsDataSet dataset = new ThreddsDataSet();

				setThreddsDatasetBasicSettings(dfd, pds, dds, dataset,
						dataSetMetadata);

				setThreddsDatasetDocumentation(dds, dataset);

				setThreddsDatasetKeywords(dataset, dataSetMetadata);

				setThreddsDatasetPublisher(dataset);

				setThreddsDatasetGeospatialCoverage(dataset, dataSetMetadata);

				setThreddsDatasetTimeCoverage(dataset, dataSetMetadata);

				setThreddsDatasetVariables(dataset, dataSetMetadata);

				// Add the dataset to the catalog
				catalog.put(dds.getId(), dataset);
			}
		}
	}

	private void setThreddsDatasetVariables(ThreddsDataSet dataset,
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {

		Map<String, ParameterRangeVO> oceanicRanges = dataSetMetadata
				.getOceanicParameterRanges();
		Map<String, RecordMetadataVO> recordMetadataMap = dataSetMetadata
				.getRecordMetadatas();
		Map<String, Phenomenon> phenomenonMap = dataSetMetadata
				.getPhenomenonsAsMap();

		ThreddsDataSetVariables variables = new ThreddsDataSetVariables();
		variables.setVocabulary(dataSetMetadata.getThesaurus());

		ThreddsDataSetVariable variable;
		// Each oceanic parameter name must also be a key of the phenomenon and record metadata
		// maps; otherwise the null lookup is dereferenced, throws NullPointerException and ends
		// the catalog load.
		for (String standardName : oceanicRanges.keySet()) {

			Phenomenon pheno = phenomenonMap.get(standardName);
			RecordMetadataVO metadata = recordMetadataMap.get(standardName);

			variable = new ThreddsDataSetVariable();
			variable.setName(pheno.getShortName());
			variable.setVocabularyName(pheno.getStandardName());
			variable.setUnits(metadata.getUnitsOfMeasure());

			variables.addVariable(variable);
		}

		dataset.setVariables(variables);

	}

	private void setThreddsDatasetTimeCoverage(ThreddsDataSet dataset,
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {

		ThreddsDataSetTimeCoverage timeCoverage = new ThreddsDataSetTimeCoverage();

		ParameterRangeVO tAxis = dataSetMetadata
				.getSpatioTemporalParameterRanges().get(
						SpatioTemporalAxisNames.T);
		// The T bounds must be Joda DateTime values; they are turned into java.util.Date for the
		// coverage.
		timeCoverage.setStart(((DateTime) tAxis.getMinValue()).toDate());
		timeCoverage.setEnd(((DateTime) tAxis.getMaxValue()).toDate());

		dataset.setTimeCoverage(timeCoverage);

	}

	private void setThreddsDatasetGeospatialCoverage(ThreddsDataSet dataset,
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {

		ThreddsDataSetGeospacialCoverage geospacialCoverage = new ThreddsDataSetGeospacialCoverage();

		ParameterRangeVO yAxis = dataSetMetadata
				.getSpatioTemporalParameterRanges().get(
						SpatioTemporalAxisNames.Y);
		ParameterRangeVO xAxis = dataSetMetadata
				.getSpatioTemporalParameterRanges().get(
						SpatioTemporalAxisNames.X);
		ParameterRangeVO zAxis = dataSetMetadata
				.getSpatioTemporalParameterRanges().get(
						SpatioTemporalAxisNames.Z);

		SingleCRS yCRS = (SingleCRS) dataSetMetadata
				.getSpatioTemporalParameterCRSs().get(SpatioTemporalAxisNames.Y);
		// The X CRS must be a DefaultGeographicCRS or the cast throws ClassCastException; Y and Z
		// only need to be a SingleCRS.
		SingleCRS xCRS = (DefaultGeographicCRS) dataSetMetadata
				.getSpatioTemporalParameterCRSs().get(SpatioTemporalAxisNames.X);
		SingleCRS zCRS = (SingleCRS) dataSetMetadata
				.getSpatioTemporalParameterCRSs().get(SpatioTemporalAxisNames.Z);

		geospacialCoverage.setNorthsouthStart((Double) yAxis.getMinValue());
		// North-south and east-west sizes are absolute differences, so min 20 and max -10 still
		// give 30.
		geospacialCoverage.setNorthsouthSize(Math.abs((Double) yAxis
				.getMaxValue() - (Double) yAxis.getMinValue()));
		geospacialCoverage.setNorthsouthUnits(yCRS.getCoordinateSystem()
				.getAxis(0).getUnit().toString());

		// Only the start goes through convertTo360; the size uses the raw bounds, so min -10 and
		// max 20 give size 30 whatever the start becomes.
		geospacialCoverage.setEastwestStart(LonLatPositionConverter
				.convertTo360((Double) xAxis.getMinValue()));
		geospacialCoverage.setEastwestSize(Math.abs((Double) xAxis
				.getMaxValue() - (Double) xAxis.getMinValue()));
		geospacialCoverage.setEastwestUnits(xCRS.getCoordinateSystem()
				.getAxis(0).getUnit().toString());

		geospacialCoverage.setUpdownStart((Double) zAxis.getMinValue());
		// Math.abs is not applied here, so the up-down size keeps the sign of max minus min.
		geospacialCoverage.setUpdownSize((Double) zAxis.getMaxValue()
				- (Double) zAxis.getMinValue());
		geospacialCoverage.setUpdownUnits(zCRS.getCoordinateSystem().getAxis(0)
				.getUnit().toString());

		dataset.setGeospacialCoverage(geospacialCoverage);
	}

	private void setThreddsDatasetPublisher(ThreddsDataSet dataset) {
		String name = "";
		String email = "";
		try {
			name = DataSetManager.getInstance()
					.getConfigProperty("ContactName");
			email = DataSetManager.getInstance().getConfigProperty(
					"ContactEmail");
		} catch (ManagerException e) {
			// StorageUnitSessionException must be unchecked, since this method declares no throws
			// clause; the catch in loadCacheDatas then stops the walk.
			throw new StorageUnitSessionException(e);
		}
		ThreddsDataSetPublisher publisher = new ThreddsDataSetPublisher(name,
				email);
		dataset.setPublisher(publisher);
	}

	private void setThreddsDatasetKeywords(ThreddsDataSet dataset,
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {
		Map<String, ParameterRangeVO> oceanicRanges = dataSetMetadata
				.getOceanicParameterRanges();

		// Adds one keyword per oceanic parameter, each pairing the dataset thesaurus with that
		// parameter's standard name.
		for (String standardName : oceanicRanges.keySet()) {
			dataset.addKeyword(new ThreddsDataSetKeyword(dataSetMetadata
					.getThesaurus(), standardName));
		}
	}

	private void setThreddsDatasetDocumentation(DefineDataSet dds,
			ThreddsDataSet dataset) {
		String doc = "";
		// If several EXTERNAL_DOCUMENTATION parameters exist, the last one wins; with none, the
		// text stays empty.
		for (Parameter p : dds.getParameter()) {
			if (p.getName().equals("EXTERNAL_DOCUMENTATION")) {
				doc = p.getContent();
			}
		}
		dataset.setDocumentation(new ThreddsDataSetDocumentation(doc));
	}

	private void setThreddsDatasetBasicSettings(DefineFrontDesk dfd,
			PublishedDataSet pds, DefineDataSet dds, ThreddsDataSet dataset,
			DataSetFeatureCollectionMetadataVO dataSetMetadata) {
		dataset.setDefineDataSet(dds);
		dataset.setPublishedDataSet(pds);
		dataset.addFrontDesk(dfd);
		dataset.setDataSetMetadata(dataSetMetadata);
	}

	/** Get catalog. **/
	public ThreddsCatalog getCatalog() {
		return catalog;
	}

	/**
	 * Set catalog.
	 * 
	 * @param catalog
	 *            the catalog
	 **/
	public void setCatalog(ThreddsCatalog catalog) {
		// A catalog set here is discarded by the next loadCacheDatas call, which always starts a
		// new one.
		this.catalog = catalog;
	}

}
