// A small working replacement of LitePal's DataSupport (not LitePal itself): a real SQLite store in the app's
// databases dir (litepal.db). Each subclass gets a table named after the class, with an auto id column and a
// column per non-static, non-transient field of a plain type (String, int, long, short, boolean, float,
// double and their boxed forms); a subclass field named id (int or long) is that auto id. Conditions come
// LitePal-style, {"uid = ? and state = ?", arg, ...}, and their values are passed as SQL parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	private static final String DB_NAME = "litepal.db";
	private static final String ID = "id";

	private static SQLiteOpenHelper helper;
	private static Context helperContext;
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	/** The row id once the record is stored; 0 before. */
	private long baseObjId;

	/** Stores the record: inserts it the first time, updates its row afterwards. */
	public synchronized boolean save() {
		SQLiteDatabase db = getDatabase(getClass());
		ContentValues values = toValues(this);
		if (baseObjId > 0) {
			return db.update(tableName(getClass()), values, ID + " = ?",
					new String[] { String.valueOf(baseObjId) }) > 0;
		}
		long id = db.insert(tableName(getClass()), null, values);
		if (id == -1) {
			return false;
		}
		setId(this, id);
		return true;
	}

	/** Writes this record's values into every row of its table that matches the conditions. */
	public synchronized int updateAll(String... conditions) {
		return getDatabase(getClass()).update(tableName(getClass()), toValues(this), whereClause(conditions),
				whereArgs(conditions));
	}

	/** Runs a query: sql[0] is the SQL, the rest its parameters. */
	public static Cursor findBySQL(String... sql) {
		return getDatabase(null).rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
	}

	/** Starts a query for the records matching the conditions. */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	/** Deletes the rows of modelClass's table that match the conditions; answers how many. */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return getDatabase(modelClass).delete(tableName(modelClass), whereClause(conditions), whereArgs(conditions));
	}

	static <T> List<T> find(Class<T> modelClass, String[] conditions) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase(modelClass).query(tableName(modelClass), null, whereClause(conditions),
				whereArgs(conditions), null, null, ID);
		try {
			List<Field> fields = columnFields(modelClass);
			while (cursor.moveToNext()) {
				T record = modelClass.newInstance();
				for (Field field : fields) {
					readField(record, field, cursor);
				}
				setId((DataSupport) record, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
				list.add(record);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(modelClass.getName() + " needs a public constructor without arguments", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	static int count(Class<?> modelClass, String[] conditions) {
		String where = whereClause(conditions);
		Cursor cursor = getDatabase(modelClass).rawQuery("select count(*) from " + tableName(modelClass)
				+ (where == null ? "" : " where " + where), whereArgs(conditions));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] whereArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName();
	}

	/** The database, with modelClass's table made if it is not there yet. */
	private static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (helper == null || helperContext != context) {
			// A new application (process) opens its own database.
			helperContext = context;
			tables.clear();
			helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (modelClass != null && !tables.contains(modelClass)) {
			StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(modelClass))
					.append(" (").append(ID).append(" integer primary key autoincrement");
			for (Field field : columnFields(modelClass)) {
				sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
			tables.add(modelClass);
		}
		return db;
	}

	/** The fields stored as columns, the id field left out. */
	private static List<Field> columnFields(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| columnType(field.getType()) == null || isIdField(field)) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isIdField(Field field) {
		Class<?> type = field.getType();
		return ID.equalsIgnoreCase(field.getName()) && (type == int.class || type == long.class
				|| type == Integer.class || type == Long.class);
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "text";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "integer";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "real";
		}
		return null;
	}

	private static ContentValues toValues(DataSupport record) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columnFields(record.getClass())) {
				String name = field.getName();
				Object value = field.get(record);
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof String) {
					values.put(name, (String) value);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else {
					values.put(name, ((Number) value).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static void readField(Object record, Field field, Cursor cursor) throws IllegalAccessException {
		int index = cursor.getColumnIndex(field.getName());
		if (index < 0 || cursor.isNull(index)) {
			return;
		}
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(record, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(record, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(record, cursor.getLong(index));
		} else if (type == short.class || type == Short.class) {
			field.set(record, cursor.getShort(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(record, cursor.getInt(index) != 0);
		} else if (type == float.class || type == Float.class) {
			field.set(record, cursor.getFloat(index));
		} else if (type == double.class || type == Double.class) {
			field.set(record, cursor.getDouble(index));
		}
	}

	/** Remembers the row id, in the record's own id field too when it has one. */
	private static void setId(DataSupport record, long id) {
		record.baseObjId = id;
		try {
			for (Class<?> c = record.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && isIdField(field)) {
						field.setAccessible(true);
						Class<?> type = field.getType();
						field.set(record, type == int.class || type == Integer.class ? Integer.valueOf((int) id)
								: Long.valueOf(id));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
