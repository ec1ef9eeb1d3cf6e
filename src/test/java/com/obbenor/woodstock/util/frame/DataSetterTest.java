package com.obbenor.woodstock.util.frame;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class DataSetterTest {

	@Test
	void dataComesBackByTokenOnlyFromItsTableAndSource() throws Exception {
		byte[] data = "blob\u0000bytes".getBytes("UTF-8");
		String token = new DataSetter(3, JDBCBlobTable.CONFIGURATION_DATA, "").setData(new ByteArrayInputStream(data));

		assertArrayEquals(data, BaseDataRetriever.getDataRetriever(token, 3, JDBCBlobTable.CONFIGURATION_DATA).getData().readAllBytes());
		assertArrayEquals(data, BaseDataRetriever.getDataRetriever(token, -1, JDBCBlobTable.CONFIGURATION_DATA).getData().readAllBytes());
		assertThrows(DataRetrievalException.class, () -> BaseDataRetriever.getDataRetriever(token, 3, JDBCBlobTable.TRANSACTIONAL_DATA));
		assertThrows(DataRetrievalException.class, () -> BaseDataRetriever.getDataRetriever(token, 4, JDBCBlobTable.CONFIGURATION_DATA));
	}
}
