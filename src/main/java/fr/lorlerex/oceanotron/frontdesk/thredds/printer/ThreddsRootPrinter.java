/*
 * Builds the root catalog that lists every published dataset as a reference to its own catalog
 * page. The output is XML, or HTML produced through a classpath stylesheet.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds.printer;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCatalog;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsDataSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import thredds.catalog.InvCatalogFactory;
import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvCatalogRef;
import thredds.catalog.InvDatasetImpl;

public class ThreddsRootPrinter {

	private ThreddsCatalog catalog;
	private String version = "1.0.6";

	public ThreddsRootPrinter(ThreddsCatalog catalog) {
		this.catalog = catalog;
	}

	/**
	 * Datasets without a PublishedDataSet are skipped, and entries appear in the iteration order
	 * of the map returned by getDatasets. If an exception is caught, the stack trace is printed
	 * and the result is the empty string when XML writing failed, or the untransformed XML when a
	 * later step failed.
	 */
	public String printRootCatalog(boolean htmlOutput) {
		String output = "";

		InvCatalogFactory factory = new InvCatalogFactory("default", true);
		InvCatalogImpl invCatalog = new InvCatalogImpl("Oceanotron", version,
				null);

		for (Map.Entry<String,ThreddsDataSet> entry : catalog.getDatasets().entrySet()) {
			ThreddsDataSet threddsDataset = entry.getValue();
			if (threddsDataset.getPublishedDataSet() == null) {
				continue;
			}

			DefineDataSet defineDataset = threddsDataset.getDefineDataSet();

			// The relative link follows the output format: an id of "argo" gives
			// "dataset/argo.html" for HTML and "dataset/argo.xml" otherwise.
			String href = "dataset/" + defineDataset.getId()
					+ (htmlOutput ? ".html" : ".xml");
			String title = defineDataset.getName();

			InvDatasetImpl dataset = new InvDatasetImpl(null,
					defineDataset.getName());
			// The reference carries the dataset name as its title and points at the per-dataset
			// catalog instead of holding that dataset's metadata.
			InvCatalogRef catalogRef = new InvCatalogRef(dataset, title, href);

			invCatalog.addDataset(catalogRef);
		}

		try {
			output = factory.writeXML(invCatalog);
			if (htmlOutput) {
				TransformerFactory tFactory = TransformerFactory.newInstance();
				InputStream sourceXsl = this.getClass().getClassLoader()
						.getResourceAsStream("thredds_rootTransform.xsl");

				Transformer transformer = tFactory.newTransformer(new StreamSource(sourceXsl));
				sourceXsl.close();
				StringWriter outWriter = new StringWriter();
				StreamResult res = new StreamResult(outWriter);

				transformer.transform(new StreamSource(
						new StringReader(output)), res);

				output = outWriter.getBuffer().toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}

		return output;

	}

}
