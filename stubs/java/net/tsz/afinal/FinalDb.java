package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for afinal's FinalDb (a small ORM): objects are kept in SQLite, one table per class (named
 * after the class), one column per field of a plain type (String, numbers, boolean), with the field
 * "id" as key; an integral id of 0 is given the next row id on save.
 */
public class FinalDb {
	private static final String TAG = "FinalDb";
	private static FinalDb instance;
	private final SQLiteDatabase db;
	private final boolean debug;
	private final Set<Class<?>> checked = new HashSet<Class<?>>();

	private FinalDb(Context context, boolean debug) {
		db = context.getApplicationContext().openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
		this.debug = debug;
	}

	public static synchronized FinalDb create(Context context, boolean debug) {
		if (instance == null) {
			instance = new FinalDb(context, debug);
		}
		return instance;
	}

	private static String table(Class<?> c) {
		return c.getName().replace('.', '_');
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * Date fields get no column type here, so they are not stored; afinal stores them.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
				|| t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private synchronized void checkTable(Class<?> c) {
		if (checked.contains(c)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(c)).append(" (");
		String sep = "";
		for (Field f : fields(c)) {
			sql.append(sep).append(f.getName()).append(' ').append(sqlType(f.getType()));
			// Only a field named id becomes the key, as a plain INTEGER or TEXT PRIMARY KEY, so
			// SQLite may reuse a deleted last row's id. afinal also accepts _id or an @Id field as
			// the key, makes an integral key AUTOINCREMENT, and throws for a class with no key
			// field.
			if ("id".equals(f.getName())) {
				sql.append(" PRIMARY KEY");
			}
			sep = ", ";
		}
		exec(sql.append(')').toString());
		checked.add(c);
	}

	private void exec(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
		db.execSQL(sql);
	}

	public void save(Object entity) {
		Class<?> c = entity.getClass();
		checkTable(c);
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : fields(c)) {
				Object v = f.get(entity);
				if ("id".equals(f.getName())) {
					idField = f;
					if (v == null || (v instanceof Number && !(v instanceof Float || v instanceof Double)
							&& ((Number) v).longValue() == 0)) {
						continue;
					}
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			if (debug) {
				Log.d(TAG, "insert " + table(c) + " " + values);
			}
			long rowId = db.insert(table(c), null, values);
			// The new row id is written back into the entity, which afinal's save does not do (its
			// saveBindId does).
			if (rowId != -1 && idField != null && !values.containsKey("id")) {
				setValue(idField, entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setValue(Field f, Object o, Object v) throws IllegalAccessException {
		Class<?> t = f.getType();
		String s = v.toString();
		if (t == String.class) {
			f.set(o, s);
		} else if (t == int.class || t == Integer.class) {
			f.set(o, Integer.valueOf(s));
		} else if (t == long.class || t == Long.class) {
			f.set(o, Long.valueOf(s));
		} else if (t == short.class || t == Short.class) {
			f.set(o, Short.valueOf(s));
		} else if (t == byte.class || t == Byte.class) {
			f.set(o, Byte.valueOf(s));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(o, !"0".equals(s));
		} else if (t == float.class || t == Float.class) {
			f.set(o, Float.valueOf(s));
		} else {
			f.set(o, Double.valueOf(s));
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "id=?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteById(Class<?> clazz, Object id) {
		checkTable(clazz);
		db.delete(table(clazz), "id=?", new String[] { String.valueOf(id) });
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		List<Field> fields = fields(clazz);
		Cursor cursor = db.query(table(clazz), null, where, args, null, null, null);
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (cursor.moveToNext()) {
				T o = ctor.newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						setValue(f, o, cursor.getString(i));
					}
				}
				list.add(o);
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + clazz.getName(), e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
