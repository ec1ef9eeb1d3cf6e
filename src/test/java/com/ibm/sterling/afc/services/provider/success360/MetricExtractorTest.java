package com.ibm.sterling.afc.services.provider.success360;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dblayer.DerbySchema;

/** The context the extractor hands its extensions, on embedded Derby. */
public class MetricExtractorTest {

	@Test
	void extensionsGetTheContextWithItsBackupPoolMap() throws Exception {
		DerbySchema.ensure();
		final Object[] map = new Object[1];
		MetricExtractor.getInstance().extract(new YDate(false), new MetricExtractionExtension() {
			public List<String> getMetricNames() { return Collections.emptyList(); }
			public boolean isTimebound() { return false; }
			public MetricsBuffer getMetrics(YFSContext ctx, YDate date) {
				map[0] = ((YCPContext) ctx).get("BackupPoolByThreadMap");
				return new MetricsBuffer();
			}
		});
		// An extension puts its thread in this map to read from the backup pool.
		assertNotNull(map[0]);
	}
}
