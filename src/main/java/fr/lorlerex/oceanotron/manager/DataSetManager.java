/*
 * Loads the server configuration once per JVM into ordered maps and serves it to the rest of the
 * manager code. The private constructor parses the XML in three passes: properties first, then
 * each dataset (its definition plus a DataSetModelExtractor built on this manager), then each
 * front desk with the data sets it publishes. Measurement rows are read lazily from a data set's
 * CSV resource on the first request, grouped by feature id and cached per data set. getInstance
 * and getFeatureRows are synchronized, so these one-time loads happen under a lock.
 */
package fr.lorlerex.oceanotron.manager;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.Parameter;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.manager.dataset.DataSetModelExtractor;
import fr.lorlerex.oceanotron.manager.dataset.DataSetModelManager;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the configuration of the server, read once from the XML file "oceanotron-config.xml" on
 * the class path (or the class path resource named by the system property "oceanotron.config"):
 * the config properties, the data set definitions and the front desk definitions. It also reads
 * each data set's measurements, a CSV file with one row a measurement, once.
 */
public class DataSetManager {

	/**
	 * Created on the first getInstance call; a failed load leaves it null, so the next call tries
	 * again.
	 */
	private static DataSetManager instance;

	private Map<String, String> configProperties = new HashMap<String, String>();
	/**
	 * Insertion order keeps data sets and front desks in their XML order; a duplicate id replaces
	 * the earlier value but keeps the first position.
	 */
	private Map<String, DefineDataSet> dataSets = new LinkedHashMap<String, DefineDataSet>();
	private Map<String, DefineFrontDesk> frontDesks = new LinkedHashMap<String, DefineFrontDesk>();
	private Map<String, DataSetModelExtractor> extractors = new LinkedHashMap<String, DataSetModelExtractor>();
	/**
	 * Cache for getFeatureRows, mapping a data set id to the rows of each feature id; it is filled
	 * once per data set and never refreshed.
	 */
	private Map<String, Map<String, List<Map<String, String>>>> featureRows = new HashMap<String, Map<String, List<Map<String, String>>>>();

	public static synchronized DataSetManager getInstance() throws ManagerException {
		if (instance == null) {
			instance = new DataSetManager(System.getProperty("oceanotron.config", "oceanotron-config.xml"));
		}
		return instance;
	}

	private DataSetManager(String resource) throws ManagerException {
		try (InputStream in = DataSetManager.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new ManagerException("Configuration not found: " + resource);
			}
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// elements matches descendants at any depth, so a property, dataset or frontdesk
			// element nested anywhere under the root is read. DOM returns a missing attribute as
			// an empty string, not null.
			for (Element property : elements(document.getDocumentElement(), "property")) {
				configProperties.put(property.getAttribute("name"), property.getTextContent().trim());
			}
			for (Element dataSet : elements(document.getDocumentElement(), "dataset")) {
				readDataSet(dataSet);
			}
			for (Element frontDesk : elements(document.getDocumentElement(), "frontdesk")) {
				List<PublishedDataSet> published = new ArrayList<PublishedDataSet>();
				for (Element publish : elements(frontDesk, "publish")) {
					published.add(new PublishedDataSet(publish.getAttribute("ref"), publish.getAttribute("type")));
				}
				String id = frontDesk.getAttribute("id");
				frontDesks.put(id, new DefineFrontDesk(id, frontDesk.getAttribute("name"),
						published.toArray(new PublishedDataSet[published.size()])));
			}
		} catch (ManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagerException("Configuration not readable: " + resource, e);
		}
	}

	private void readDataSet(Element dataSet) {
		List<Parameter> parameters = new ArrayList<Parameter>();
		for (Element parameter : elements(dataSet, "parameter")) {
			parameters.add(new Parameter(parameter.getAttribute("name"), parameter.getTextContent().trim()));
		}
		List<Phenomenon> phenomenons = new ArrayList<Phenomenon>();
		// phenomenons and units grow in step, so index i of one matches index i of the other;
		// FeatureFactory and SessionManager rely on this pairing.
		List<String> units = new ArrayList<String>();
		for (Element phenomenon : elements(dataSet, "phenomenon")) {
			phenomenons.add(new Phenomenon(phenomenon.getAttribute("standardName"),
					phenomenon.getAttribute("shortName"), phenomenon.getAttribute("description")));
			units.add(phenomenon.getAttribute("units"));
		}
		String id = dataSet.getAttribute("id");
		DefineDataSet definition = new DefineDataSet(id, dataSet.getAttribute("name"), dataSet.getAttribute("type"),
				dataSet.getAttribute("file"), dataSet.getAttribute("thesaurus"), dataSet.getAttribute("qualityProtocol"),
				parameters.toArray(new Parameter[parameters.size()]), phenomenons, units);
		dataSets.put(id, definition);
		extractors.put(id, new DataSetModelExtractor(new DataSetModelManager(this, id, definition.getType())));
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add((Element) nodes.item(i));
		}
		return list;
	}

	/**
	 * These getters return the held maps themselves, so a change made through them is seen by
	 * every caller of the singleton.
	 */
	public Map<String, DefineFrontDesk> getFrontDesksMap() {
		return frontDesks;
	}

	public DefineFrontDesk getFrontDesksDefinition(String id) throws ManagerException {
		DefineFrontDesk frontDesk = frontDesks.get(id);
		if (frontDesk == null) {
			throw new ManagerException("Unknown front desk: " + id);
		}
		return frontDesk;
	}

	public Map<String, DefineDataSet> getAllDataSetsDefinition() {
		return dataSets;
	}

	public Map<String, DataSetModelExtractor> getDataSetModelExtractorsMap() {
		return extractors;
	}

	public String getConfigProperty(String name) throws ManagerException {
		String value = configProperties.get(name);
		if (value == null) {
			throw new ManagerException("Unknown config property: " + name);
		}
		return value;
	}

	/**
	 * @return the measurements of a data set, one map (column name to text) a row, grouped by
	 *         feature id in file order
	 */
	public synchronized Map<String, List<Map<String, String>>> getFeatureRows(String dataSetId) {
		Map<String, List<Map<String, String>>> rows = featureRows.get(dataSetId);
		if (rows == null) {
			rows = readRows(dataSets.get(dataSetId));
			featureRows.put(dataSetId, rows);
		}
		return rows;
	}

	private Map<String, List<Map<String, String>>> readRows(DefineDataSet dataSet) {
		if (dataSet == null) {
			throw new DataSetException("Unknown data set");
		}
		Map<String, List<Map<String, String>>> rows = new LinkedHashMap<String, List<Map<String, String>>>();
		InputStream in = DataSetManager.class.getClassLoader().getResourceAsStream(dataSet.getFile());
		if (in == null) {
			throw new DataSetException("Data file not found: " + dataSet.getFile());
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// The first line is the header; split without a limit drops trailing empty names, so
			// the header "id,lon," yields two columns.
			String[] header = reader.readLine().split(",");
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				// The -1 limit keeps trailing empty cells. A row shorter than the header gets ""
				// for its missing columns, and cells past the header are ignored: header
				// "id,lon,lat" with line "A1,12.5" gives {id=A1, lon=12.5, lat=""}.
				String[] cells = line.split(",", -1);
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < header.length; i++) {
					row.put(header[i].trim(), i < cells.length ? cells[i].trim() : "");
				}
				// Rows are grouped by their "id" cell in file order, and rows of one id need not
				// be adjacent. A file without an id column puts every row under the null key.
				rows.computeIfAbsent(row.get("id"), k -> new ArrayList<Map<String, String>>()).add(row);
			}
		} catch (IOException e) {
			throw new DataSetException(dataSet.getFile(), e);
		}
		return rows;
	}
}
