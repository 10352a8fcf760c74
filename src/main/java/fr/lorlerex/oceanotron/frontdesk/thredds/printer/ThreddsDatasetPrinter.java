/*
 * Builds the THREDDS catalog for one cached dataset, as XML or, on request, as HTML through an XSL
 * stylesheet. printDatasetCatalog looks the dataset up and registers a compound service holding
 * one child service per front desk. It then builds a single dataset element whose local metadata
 * is filled by the setDatasetCatalog helpers in a fixed sequence. The dataset metadata names the
 * compound service through the shared multiServiceName field, which keeps the two linked. Checked
 * exceptions are caught and printed, and the method returns whatever output it had reached.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.printer;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCatalog;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSet;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSetGeospacialCoverage;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSetKeyword;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSetTimeCoverage;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSetVariable;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSetVariables;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import thredds.catalog.DataFormatType;
import thredds.catalog.InvCatalogFactory;
import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvDatasetImpl;
import thredds.catalog.InvDocumentation;
import thredds.catalog.InvService;
import thredds.catalog.ThreddsMetadata;

import ucar.nc2.constants.FeatureType;
import ucar.nc2.units.DateRange;

public class ThreddsDatasetPrinter {
	private ThreddsCatalog catalog;

	/**
	 * Catalog version string passed to each InvCatalogImpl created here.
	 */
	private String version = "1.0.6";
	/**
	 * Used both as the compound service name and as the dataset's service name. Both places read
	 * this field so that they always refer to the same service.
	 */
	private String multiServiceName = "multiService";

	public ThreddsDatasetPrinter(ThreddsCatalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * Returns the catalog for dataset key ds. A missing key yields a fixed error element, with no
	 * HTML transformation. If an exception is caught, the result is the empty string when XML
	 * writing failed, or the untransformed XML when only the HTML step failed.
	 */
	public String printDatasetCatalog(String ds, boolean htmlOutput) {
		String output = "";
		try {
			ThreddsDataSet threddsDataset = catalog.get(ds);

			if (threddsDataset == null) {
				return "<error>Dataset not found.</error>";
			}

			DefineDataSet defineDataset = threddsDataset.getDefineDataSet();
			PublishedDataSet publishedDataSet = threddsDataset
					.getPublishedDataSet();

			InvCatalogFactory factory = new InvCatalogFactory("default", true);
			InvCatalogImpl invCatalog = new InvCatalogImpl(
					defineDataset.getName(), version, null);

			setCatalogMultiService(threddsDataset, invCatalog);

			InvDatasetImpl dataset = setDatasetCatalogTag(threddsDataset,
					defineDataset, publishedDataSet);

			invCatalog.addDataset(dataset);

			output = factory.writeXML(invCatalog);

			if (htmlOutput) {

				// The stylesheet is read from the classpath and compiled into a Transformer before
				// its stream is closed. The generated XML is then transformed into a string buffer
				// that replaces the output.
				TransformerFactory tFactory = TransformerFactory.newInstance();
				InputStream sourceXsl = this.getClass().getClassLoader()
						.getResourceAsStream("thredds_transform.xsl");

				Transformer transformer = tFactory.newTransformer(new StreamSource(sourceXsl));
				sourceXsl.close();
				StringWriter outWriter = new StringWriter();
				StreamResult res = new StreamResult(outWriter);

				transformer.transform(new StreamSource(
						new StringReader(output)), res);

				output = outWriter.getBuffer().toString();
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * Creates the dataset element and its metadata, and attaches the metadata only at the end,
	 * after every helper has written to it. The data type comes from the published dataset type's
	 * string form via convertFeatureType.
	 */
	private InvDatasetImpl setDatasetCatalogTag(
			ThreddsDataSet threddsDataset, DefineDataSet defineDataset,
			PublishedDataSet publishedDataSet) throws URISyntaxException,
			ParseException {
		InvDatasetImpl dataset = new InvDatasetImpl(null,
				defineDataset.getName());

		ThreddsMetadata metadata = new ThreddsMetadata(false);

		metadata.setServiceName(multiServiceName);
		metadata.setDataType(convertFeatureType(publishedDataSet.getType()
				.toString()));

		setDatasetCatalogBasicData(defineDataset, dataset);
		setDatasetCatalogDocumentation(threddsDataset, metadata);
		setDatasetCatalogKeywords(threddsDataset, metadata);
		setDatasetCatalogPublisher(threddsDataset, metadata);
		setDatasetCatalogGeospatialCoverage(threddsDataset, metadata);
		setDatasetCatalogTimeCoverage(threddsDataset, metadata);
		setDatasetCatalogVariables(threddsDataset, metadata);

		dataset.setLocalMetadata(metadata);
		return dataset;
	}

	/**
	 * Copies each cached variable's name, vocabulary name and units into one Variables group
	 * tagged with the group's vocabulary. That vocabulary is null when the cache object was built
	 * without one.
	 */
	private void setDatasetCatalogVariables(ThreddsDataSet threddsDataset,
			ThreddsMetadata metadata) {
		ThreddsDataSetVariables threddsVariables = threddsDataset.getVariables();

		ThreddsMetadata.Variables variables = new ThreddsMetadata.Variables(
				threddsVariables.getVocabulary());
		for (ThreddsDataSetVariable v : threddsVariables.getVariables()) {
			ThreddsMetadata.Variable variable = new ThreddsMetadata.Variable();
			variable.setName(v.getName());
			variable.setVocabularyName(v.getVocabularyName());
			variable.setUnits(v.getUnits());

			variables.addVariable(variable);
		}

		metadata.addVariables(variables);
	}

	/**
	 * Wraps the cached start and end in a DateRange and sets it as the dataset's time coverage.
	 */
	private void setDatasetCatalogTimeCoverage(ThreddsDataSet threddsDataset,
			ThreddsMetadata metadata) {
		ThreddsDataSetTimeCoverage threddsTimeCoverage = threddsDataset
				.getTimeCoverage();
		DateRange timeCoverage = new DateRange(threddsTimeCoverage.getStart(),
				threddsTimeCoverage.getEnd());
		metadata.setTimeCoverage(timeCoverage);
	}

	private void setDatasetCatalogGeospatialCoverage(
			ThreddsDataSet threddsDataset, ThreddsMetadata metadata) {
		ThreddsMetadata.GeospatialCoverage geospacialCoverage = new ThreddsMetadata.GeospatialCoverage();

		ThreddsDataSetGeospacialCoverage threddsGeoCov = threddsDataset
				.getGeospacialCoverage();
		// Heights are always declared positive downward, whatever the cached coverage holds.
		geospacialCoverage.setZPositive("down");

		// North-south values map to latitude, east-west to longitude and up-down to height, each
		// as start, extent and units.
		geospacialCoverage.setLatStart(threddsGeoCov.getNorthsouthStart());
		geospacialCoverage.setLatExtent(threddsGeoCov.getNorthsouthSize());
		geospacialCoverage.setLatUnits(threddsGeoCov.getNorthsouthUnits());

		geospacialCoverage.setLonStart(threddsGeoCov.getEastwestStart());
		geospacialCoverage.setLonExtent(threddsGeoCov.getEastwestSize());
		geospacialCoverage.setLonUnits(threddsGeoCov.getEastwestUnits());

		geospacialCoverage.setHeightStart(threddsGeoCov.getUpdownStart());
		geospacialCoverage.setHeightExtent(threddsGeoCov.getUpdownSize());
		geospacialCoverage.setHeightUnits(threddsGeoCov.getUpdownUnits());

		metadata.setGeospatialCoverage(geospacialCoverage);
	}

	/**
	 * Sets exactly one publisher, built from the cached publisher's name and email.
	 */
	private void setDatasetCatalogPublisher(ThreddsDataSet threddsDataset,
			ThreddsMetadata metadata) {
		ArrayList<ThreddsMetadata.Source> sources = new ArrayList<ThreddsMetadata.Source>();
		ThreddsMetadata.Source source = new ThreddsMetadata.Source();
		source.setName(threddsDataset.getPublisher().getName());
		source.setEmail(threddsDataset.getPublisher().getEmail());

		sources.add(source);

		metadata.setPublishers(sources);
	}

	/**
	 * Turns each cached keyword into a Vocab of content and vocabulary. With no keywords an empty
	 * list is still set.
	 */
	private void setDatasetCatalogKeywords(ThreddsDataSet threddsDataset,
			ThreddsMetadata metadata) {
		ArrayList<ThreddsMetadata.Vocab> keywords = new ArrayList<ThreddsMetadata.Vocab>();
		for (ThreddsDataSetKeyword keyword : threddsDataset.getKeywords()) {
			keywords.add(new ThreddsMetadata.Vocab(keyword.getContent(), keyword
					.getVocabulary()));
		}

		metadata.setKeywords(keywords);
	}

	private void setDatasetCatalogDocumentation(ThreddsDataSet threddsDataset,
			ThreddsMetadata metadata) throws URISyntaxException {
		InvDocumentation documentation = new InvDocumentation();
		try {
			documentation.setXlinkHref(threddsDataset.getDocumentation()
					.getHref());
		} catch (Exception e) {
			// Any failure reading the href, including a null documentation object, leaves the link
			// as "#".
			documentation.setXlinkHref("#");
		}

		// Without a documentation object the link has no title.
		if (threddsDataset.getDocumentation() != null) {
			documentation.setXlinkTitle(threddsDataset.getDocumentation()
					.getTitle());
		}
		metadata.addDocumentation(documentation);
	}

	/**
	 * The defined id serves as both the dataset ID and its URL path. Harvesting is switched on and
	 * no data format is declared.
	 */
	private void setDatasetCatalogBasicData(DefineDataSet defineDataset,
			InvDatasetImpl dataset) {
		dataset.setID(defineDataset.getId());
		dataset.setHarvest(true);
		dataset.setDataFormatType(DataFormatType.NONE);
		dataset.setUrlPath(defineDataset.getId());
	}

	/**
	 * Registers one Compound service under multiServiceName and nests a child service for each
	 * front desk, passing the front desk id as both the type and base arguments. With no front
	 * desks the compound service is empty.
	 */
	private void setCatalogMultiService(ThreddsDataSet threddsDataset,
			InvCatalogImpl catalog) {
		InvService multiService = new InvService(multiServiceName, "Compound",
				"", "", "");

		for (DefineFrontDesk frontdesk : threddsDataset.getFrontdesks()) {
			multiService.addService(new InvService(frontdesk.getName(),
					frontdesk.getId(), frontdesk.getId(), "", ""));
		}

		catalog.addService(multiService);
	}

	/**
	 * Maps the published type string to a FeatureType by exact, case-sensitive match. For example,
	 * "pointSeries" gives STATION, while "Profile" or any unlisted value gives NONE.
	 */
	private FeatureType convertFeatureType(String type) {
		if (type.equals("profile")) {
			return FeatureType.PROFILE;
		} else if (type.equals("point")) {
			return FeatureType.POINT;
		} else if (type.equals("trajectory")) {
			return FeatureType.TRAJECTORY;
		} else if (type.equals("pointSeries")) {
			return FeatureType.STATION;
		} else {
			return FeatureType.NONE;
		}
	}
}
