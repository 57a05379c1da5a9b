/*
 * Copies a whole JDBC result set into a MemoryDataSet. generate records each column name in upper
 * case and picks a reader from the column's SQL type. Each row then becomes a Record sized to the
 * column count, and each reader writes its column into slot index - 1. SQL NULL values are
 * skipped, so those slots stay null; SQL types without a dedicated reader are read with getObject.
 */
package com.syrolor.db.dataset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoryDataSetGenerator {
	public static MemoryDataSet generate(ResultSet rs) throws Exception {
		ResultSetMetaData metaData = rs.getMetaData();
		int count = metaData.getColumnCount();
		Reader[] readers = new Reader[count];
		List<String> nameList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Stored upper-cased so that MemoryDataSet's name lookups match regardless of case.
			nameList.add(metaData.getColumnName(i + 1).toUpperCase());
			int type = metaData.getColumnType(i + 1);
			// Types such as NUMERIC or DECIMAL fall to ObjectReader, which usually yields
			// BigDecimal; MemoryDataSet's numeric getters convert that value.
			if(type == Types.VARCHAR || type == Types.CHAR)
				readers[i] = new StringReader(i + 1);
			else if(type == Types.INTEGER)
				readers[i] = new IntegerReader(i + 1);
			else if(type == Types.DOUBLE)
				readers[i] = new DoubleReader(i + 1);
			else if(type == Types.BIGINT)
				readers[i] = new LongReader(i + 1);
			else if(type == Types.BLOB || type == Types.LONGVARBINARY)
				readers[i] = new BlobReader(i + 1);
			else if(type == Types.TIMESTAMP || type == Types.DATE)
				readers[i] = new DateReader(i + 1);
			else
				readers[i] = new ObjectReader(i + 1);
		}
		List<Record> list = new ArrayList<Record>();
		while (rs.next()) {
			// Slots start as null, so a skipped NULL column reads back as null (0 from getInt).
			Record record = new Record(count);
			for (Reader reader : readers) {
				reader.read(rs, record);
			}
			list.add(record);
		}
		return new MemoryDataSet(list, nameList);
	}

	/**
	 * index is the one-based JDBC column; it is written into the record at index - 1.
	 */
	static abstract class Reader {
		protected int index;

		public Reader(int index) {
			this.index = index;
		}

		public abstract void read(ResultSet rs, Record record) throws Exception;
	}
	
	static class ObjectReader extends Reader {

		public ObjectReader(int index) {
			super(index);
		}
		
		public void read(ResultSet rs, Record record) throws Exception {
			Object value = rs.getObject(index);
			if (!rs.wasNull()) {
				record.write(index - 1, value);
			}
		}
		
	}
	
	static class IntegerReader extends Reader {
		public IntegerReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			int value = rs.getInt(index);
			if (!rs.wasNull()) {
				// Autoboxes to Integer, the exact class MemoryDataSet.getInt checks first.
				record.write(index - 1, value);
			}
		}
	}

	static class LongReader extends Reader {
		public LongReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			long value = rs.getLong(index);
			if (!rs.wasNull()) {
				record.write(index - 1, value);
			}
		}
	}

	static class DoubleReader extends Reader {
		public DoubleReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			double value = rs.getDouble(index);
			if (!rs.wasNull()) {
				record.write(index - 1, value);
			}
		}
	}

	static class StringReader extends Reader {
		public StringReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			String value = rs.getString(index);
			if (!rs.wasNull()) {
				record.write(index - 1, value);
			}
		}
	}

	static class DateReader extends Reader {
		public DateReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			Timestamp value = rs.getTimestamp(index);
			if (!rs.wasNull()) {
				// Converted to plain Date so that MemoryDataSet.getDate's exact-class check
				// accepts it.
				record.write(index - 1, new Date(value.getTime()));
			}
		}
	}

	static class BlobReader extends Reader {
		public BlobReader(int index) {
			super(index);
		}

		public void read(ResultSet rs, Record record) throws Exception {
			Blob value = rs.getBlob(index);
			if (!rs.wasNull()) {
				InputStream is = value.getBinaryStream();
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						byte[] b = new byte[4096];
						int n;
						while ((n = is.read(b)) != -1) {
							baos.write(b, 0, n);
						}
						// The whole blob is buffered in memory; streams are closed in finally
						// blocks even when reading fails.
						record.write(index - 1, baos.toByteArray());
					} finally {
						baos.close();
					}
				} finally {
					is.close();
				}
			}
		}
	}
}
