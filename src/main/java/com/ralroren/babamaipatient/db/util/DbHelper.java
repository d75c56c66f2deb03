/*
 * Wraps ORMLite DAO calls for any entity type in one-shot operations on the per-user SQLite
 * database. Each method builds a fresh SQLiteHelperOrm, gets the DAO for the entity's class, runs
 * a single statement and closes the helper in a finally block. Writes report the affected row
 * count, or -1 when a SQLException is caught and logged. Queries start from an empty list, so a
 * failure yields an empty list rather than null. Nothing is kept between calls, so each call
 * targets whichever database file the helper's no-argument constructor picks at that moment.
 */
package com.ralroren.babamaipatient.db.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;

import com.ralroren.ralroren.util.ULog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据操作类
 */
public class DbHelper<T> {
	/**
	 * Log tag shared by every error entry written from this helper.
	 */
	private static final String TAG = "DbHelper";

	/**
	 * 添加数据
	 * 
	 * @return 返回受影响的行数，失败返回-1
	 */
	public int create(T po) {
		int number = -1;
		// A new helper per call means the database file is chosen afresh from the stored current
		// user, so a user switch takes effect on the next call.
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			// The DAO is looked up from the runtime class of the object passed in, so a subclass
			// instance gets its own class's DAO.
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po.getClass());
			number = dao.create(po);
		} catch (SQLException e) {
			ULog.e(TAG, "create", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

	/**
	 * 判断数据是否已存在, 条件为同时符合
	 */
	public boolean exists(T po, Map<String, Object> fieldValues) {
		boolean exist = false;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po.getClass());
			// All map entries must match at once; for example {"did":"5","uid":"7"} finds only
			// rows where both columns hold those values, and exist turns true on one or more hits.
			List<T> list = dao.queryForFieldValues(fieldValues);
			if (list.size() > 0) {
				exist = true;
			}
		} catch (SQLException e) {
			ULog.e(TAG, "exists", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return exist;
	}

	/**
	 * 如果不存在添加数据
	 * 
	 * @return 返回受影响的行数，已存在或失败返回-1
	 */
	public int createIfNotExists(T po, Map<String, Object> fieldValues) {
		int number = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po.getClass());
			// The lookup and the insert are two separate statements on the same DAO.
			List<T> list = dao.queryForFieldValues(fieldValues);
			// The insert runs only when no row matched; when a row is found, number stays -1, the
			// same value a failure returns.
			if (list.size() < 1) {
				number = dao.create(po);
			}
		} catch (SQLException e) {
			ULog.e(TAG, "createIfNotExists", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

	/**
	 * 查询满足条件的所有数据
	 */
	public List<T> queryForEq(Class<T> po, String fieldName, Object value) {
		// Pre-filled with an empty list so a caught exception returns an empty list instead of
		// null.
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po);
			list = dao.queryForEq(fieldName, value);
		} catch (SQLException e) {
			ULog.e(TAG, "queryForEq", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 删除数据
	 * 
	 * @return 返回受影响的行数，失败返回-1
	 */
	public int remove(T po) {
		int number = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po.getClass());
			// The ORM deletes the row whose id column matches the id held in po.
			number = dao.delete(po);
		} catch (SQLException e) {
			ULog.e(TAG, "remove", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

	/**
	 * 更新数据
	 * 
	 * @return 返回受影响的行数，失败返回-1
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int update(Class<T> po, ContentValues cv, String columnName,
			Object value) {
		int number = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			// The DAO is cast with a Long id type because the update builder is typed on it.
			@SuppressWarnings("unchecked")
			Dao<T, Long> dao = (Dao<T, Long>) db.getDao(po);
			UpdateBuilder<T, Long> ub = dao.updateBuilder();
			// Only rows whose columnName equals value are updated.
			ub.where().eq(columnName, value);
			// Each ContentValues key becomes one SET column; cv {"read":1} with columnName "id"
			// and value 3 updates read to 1 where id is 3. ContentValues.keySet needs API 11,
			// which is why the method is marked for Honeycomb.
			for (String key : cv.keySet()) {
				ub.updateColumnValue(key, cv.get(key));
			}
			number = ub.update();
		} catch (SQLException e) {
			ULog.e(TAG, "update", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

	/**
	 * 更新单条数据
	 * 
	 * @return 返回受影响的行数，失败返回-1
	 */
	public int update(T po) {
		int number = -1;
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po.getClass());
			// The ORM updates the row matched by the id held in po, writing all of its mapped
			// fields.
			number = dao.update(po);
		} catch (SQLException e) {
			ULog.e(TAG, "update", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return number;
	}

	/**
	 * 查询表中的所有数据
	 */
	public List<T> queryForAll(Class<T> po) {
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po);
			list = dao.queryForAll();
		} catch (SQLException e) {
			ULog.e(TAG, "queryForAll", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 查询表中的所有数据并排序
	 * 
	 * @param columnName
	 *            需要排序的字段名
	 * @param ascending
	 *            升序或降序
	 */
	public List<T> queryForAll(Class<T> po, String columnName, boolean ascending) {
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po);
			// Sorts the whole table on one column, ascending when the flag is true and descending
			// when it is false.
			list = dao.queryBuilder().orderBy(columnName, ascending).query();
		} catch (SQLException e) {
			ULog.e(TAG, "queryForAll", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 根据条件查询表中所有数据，并且排序
	 * 
	 * @param po
	 *            数据实体
	 * @param orderColumnName
	 *            需要排序的字段名
	 * @param ascending
	 *            升序或降序
	 * @param whereColumnName
	 *            查询条件字段
	 * @param value
	 *            查询的字段值
	 */
	public List<T> queryForAll(Class<T> po, String orderColumnName,
			boolean ascending, String whereColumnName, String value) {
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			qb.where().eq(whereColumnName, value);
			list = qb.orderBy(orderColumnName, ascending).query();
		} catch (SQLException e) {
			// Unlike the methods above, this failure is not logged; the finally block still closes
			// the helper before the empty list returns.
			return new ArrayList<T>();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * 分页查询
	 * 
	 * @param po
	 *            数据实体
	 * @param orderColumnName
	 *            需要排序的字段名
	 * @param ascending
	 *            升序或降序
	 * @param whereColumnName
	 *            查询条件字段
	 * @param value
	 *            查询的字段值
	 * @param offset
	 *            从第几条数据开始查询，第一条数据从0开始
	 * @param limit
	 *            查询多少条数据
	 */
	public List<T> queryForPage(Class<T> po, String orderColumnName,
			boolean ascending, String whereColumnName, String value,
			long offset, long limit) {
		List<T> list = new ArrayList<T>();
		SQLiteHelperOrm db = new SQLiteHelperOrm();
		try {
			@SuppressWarnings("unchecked")
			Dao<T, ?> dao = (Dao<T, ?>) db.getDao(po);
			QueryBuilder<T, ?> qb = dao.queryBuilder();
			qb.where().eq(whereColumnName, value);
			// Offset is applied after filtering and sorting; offset 20 with limit 10 returns the
			// 21st to 30th matching rows.
			list = qb.orderBy(orderColumnName, ascending).offset(offset)
					.limit(limit).query();
		} catch (SQLException e) {
			// Failures return an empty list without logging, so an empty page and an error look
			// the same to callers.
			return new ArrayList<T>();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
}
