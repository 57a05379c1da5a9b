/*
 * One row of values held in an Object array and accessed by zero-based index, with only the
 * array's own bounds checks. clone copies the array shallowly. equals, hashCode and compareTo are
 * all based on the array contents.
 */
package com.syrolor.db.dataset;

import java.util.Arrays;

/**
 * 记录。 一条记录表示数据集中的一行.
 * 
 */
public class Record implements Cloneable, Comparable<Record> {
	/**
	 * Null after the no-argument constructor; size then reports 0, but read and write throw.
	 */
	protected Object[] buffer;

	public Record() {
	}

	/**
	 * The array is kept as given, so later changes by the caller show through.
	 */
	public Record(Object[] buffer) {
		super();
		this.buffer = buffer;
	}

	public Record(int bufSize) {
		buffer = new Object[bufSize];
	}

	/**
	 * 获取当前记录的字段个数.
	 */
	public int size() {
		return buffer == null ? 0 : buffer.length;
	}

	/**
	 * 从记录读取数据.
	 */
	public Object read(int index) {
		return buffer[index];
	}

	/**
	 * 向记录写入数据.
	 */
	public void write(int index, Object value) {
		buffer[index] = value;
	}

	public void resetBuffer(Object[] buffer) {
		this.buffer = buffer;
	}

	public Object[] getBuffer() {
		return buffer;
	}

	@Override
	public Record clone() {
		try {
			Record result = (Record) super.clone();
			if (buffer != null) {
				// A new array holding the same element objects, so writing to the clone does not
				// affect the original.
				result.buffer = new Object[buffer.length];
				for (int i = 0; i < buffer.length; i++)
					result.buffer[i] = buffer[i];
			}
			return result;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public int hashCode() {
		return Arrays.hashCode(buffer);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Record))
			return false;
		return Arrays.equals(buffer, ((Record) obj).buffer);
	}

	public String toString() {
		return buffer == null ? "[]" : Arrays.toString(buffer);
	}

	/**
	 * 比较记录.
	 */
	@SuppressWarnings("rawtypes")
	public int compareTo(Record o) {
		if (this == o) {
			return 0;
		}
		Object[] buf1 = buffer;
		Object[] buf2 = o == null ? null : o.buffer;
		if (buf1 == buf2) {
			return 0;
		}
		if (buf1 == null) {
			return -1;
		}
		if (buf2 == null) {
			return 1;
		}
		int c;
		// A shorter record sorts first, e.g. lengths 2 and 3 give -1.
		if ((c = buf1.length - buf2.length) != 0) {
			return c;
		}
		for (int i = 0; i < buf1.length; i++) {
			if (buf1[i] == buf2[i]) {
				continue;
			}
			// Null elements sort before non-null ones.
			if (buf1[i] == null) {
				return -1;
			}
			if (buf2[i] == null) {
				return 1;
			}
			// Elements of different classes, e.g. Integer and String, throw ClassCastException.
			if ((c = ((Comparable) buf1[i]).compareTo(buf2[i])) != 0) {
				return c;
			}
		}
		return 0;
	}
}
