/*
 * Reads every row of a JDBC result set into a new object of the given class. generate first builds
 * one Reader per result column, matching each column label against the table metadata and choosing
 * the reader by the Java type of the mapped field. It then walks the rows: for each row it creates
 * an object with the no-argument constructor and lets every reader copy its column into that
 * object through the column's reflective method. Columns with no metadata, or with a field type
 * that is not handled, get a reader that does nothing.
 */
package com.syrolor.db.dataset;

import com.syrolor.db.metadata.ColumnMetadata;
import com.syrolor.db.metadata.TableMetadata;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 将结果集读取为对象列表.
 * 
 */
public class ListDataSetGenerator {
	public static <T> List<T> generate(ResultSet rs, TableMetadata tableMeta,
			Class<T> tc) throws Exception {
		List<T> list = new ArrayList<T>();
		ResultSetMetaData metaData = rs.getMetaData();
		int count = metaData.getColumnCount();
		// One reader per column, stored at the zero-based position; each reader keeps the
		// one-based JDBC index.
		Reader[] readers = new Reader[count];

		for (int i = 0; i < count; i++) {
			String columnName = metaData.getColumnLabel(i + 1);
			ColumnMetadata columnMeta = tableMeta.getColumn(columnName);
			// Falls back to a table-qualified key, e.g. label "ID" in table "USER" is tried as
			// "ID" and then as "USER.ID".
			if (columnMeta == null) {
				columnMeta = tableMeta.getColumn(tableMeta.getName() + "."
						+ columnName);
			}
			if (columnMeta != null) {
				Method method = columnMeta.getMethod();
				Class<?> type = columnMeta.getField().getType();
				// Types are compared by identity, so a boxed field such as Integer does not match
				// int.class and falls through to EmptyReader.
				if (type == String.class)
					readers[i] = new StringReader(i + 1, method);
				else if (type == int.class)
					readers[i] = new IntegerReader(i + 1, method);
				else if (type == long.class)
					readers[i] = new LongReader(i + 1, method);
				else if (type == double.class)
					readers[i] = new DoubleReader(i + 1, method);
				else if (type == byte[].class)
					readers[i] = new BlobReader(i + 1, method);
				else if (type == Date.class)
					readers[i] = new DateReader(i + 1, method);
				else
					readers[i] = new EmptyReader(i + 1, method);
			} else {
				// Unmapped columns still get a reader, so the loop below never meets a null slot.
				readers[i] = new EmptyReader(i + 1, null);
			}
		}
		// Consumes rows from the cursor's current position to the end; the result set is not
		// closed here.
		while (rs.next()) {
			// Needs an accessible no-argument constructor; any reflection failure propagates and
			// the rows built so far are lost.
			T t = tc.newInstance();
			for (Reader reader : readers) {
				reader.read(rs, t);
			}
			list.add(t);
		}
		return list;
	}

	/**
	 * Holds the one-based column index and the method invoked on the target object with a single
	 * value.
	 */
	static abstract class Reader {
		protected int index;
		protected Method method;

		public Reader(int index, Method method) {
			this.index = index;
			this.method = method;
		}

		public abstract void read(ResultSet rs, Object obj) throws Exception;
	}
	
	static class IntegerReader extends Reader {
		public IntegerReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			int value = rs.getInt(index);
			// getInt returns 0 for SQL NULL, so wasNull decides; on NULL the object keeps whatever
			// value its constructor gave.
			if (!rs.wasNull()) {
				method.invoke(obj, value);
			}
		}
	}

	static class LongReader extends Reader {
		public LongReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			long value = rs.getLong(index);
			if (!rs.wasNull()) {
				method.invoke(obj, value);
			}
		}
	}

	static class DoubleReader extends Reader {
		public DoubleReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			double value = rs.getDouble(index);
			if (!rs.wasNull()) {
				method.invoke(obj, value);
			}
		}
	}

	static class StringReader extends Reader {
		public StringReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			String value = rs.getString(index);
			if (!rs.wasNull()) {
				method.invoke(obj, value);
			}
		}
	}

	static class DateReader extends Reader {
		public DateReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			Timestamp value = rs.getTimestamp(index);
			if (!rs.wasNull()) {
				// Converts through milliseconds, so any sub-millisecond part of the Timestamp is
				// dropped.
				method.invoke(obj, new Date(value.getTime()));
			}
		}
	}

	static class BlobReader extends Reader {
		public BlobReader(int index,
				Method method) {
			super(index, method);
		}

		public void read(ResultSet rs, Object obj) throws Exception {
			// Reads the whole blob into memory in 4096-byte chunks; the output stream is closed
			// first, then the blob stream, even when reading fails.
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
						// The cast makes the byte array the single argument of the varargs invoke
						// call.
						method.invoke(obj, (Object) baos.toByteArray());
					} finally {
						baos.close();
					}
				} finally {
					is.close();
				}
			}
		}
	}

	static class EmptyReader extends Reader {
		public EmptyReader(int index,
				Method method) {
			super(index, method);
		}

		/**
		 * Leaves the object unchanged for columns that have no mapping.
		 */
		public void read(ResultSet rs, Object obj) throws Exception {
		}
	}
}
