/*
 * Checks that ThreddsCache leaves a dataset out of its catalog when that dataset has no feature,
 * while a sample dataset that has features is still listed. The test adds a dataset definition,
 * and a front desk that publishes it, to the shared DataSetManager singleton. It then builds the
 * cache and afterwards removes both entries, so later tests see the registry as it was.
 */
package fr.lorlerex.oceanotron.frontdesk.thredds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import fr.lorlerex.oceanotron.dataset.DefineDataSet;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.Parameter;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCache;
import fr.lorlerex.oceanotron.frontdesk.thredds.cache.ThreddsCatalog;
import fr.lorlerex.oceanotron.manager.DataSetManager;

import java.util.Collections;

import org.junit.Test;

/**
 * The rule of ThreddsCache that a dataset with no feature stays out of the catalog.
 */
public class ThreddsCacheTest {

	@Test
	public void dataSetWithNoFeatureStaysOut() throws Exception {
		// no_feature.csv, on the test class path, has a header and no row
		DataSetManager manager = DataSetManager.getInstance();
		// The definition goes in under the same key that the front desk's PublishedDataSet names,
		// so the cache can resolve the published id to this definition.
		manager.getAllDataSetsDefinition().put("no_feature", new DefineDataSet("no_feature", "No feature",
				"profile", "no_feature.csv", "CF-1.6", "", new Parameter[0],
				Collections.emptyList(), Collections.emptyList()));
		manager.getFrontDesksMap().put("Empty", new DefineFrontDesk("Empty", "Empty",
				new PublishedDataSet[] { new PublishedDataSet("no_feature", "profile") }));
		// The finally block runs even when an assertion fails, which matters because the manager
		// is a singleton shared with other tests.
		try {
			ThreddsCatalog catalog = new ThreddsCache(null).getCatalog();
			assertNull(catalog.get("no_feature"));
			// argo_profiles is a sample dataset that acts as the control: the catalog is built and
			// does list datasets that have features.
			assertNotNull(catalog.get("argo_profiles"));
		} finally {
			manager.getFrontDesksMap().remove("Empty");
			manager.getAllDataSetsDefinition().remove("no_feature");
		}
	}
}
