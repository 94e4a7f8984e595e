package com.wu.main.model.database.curriculum;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.wu.main.JiaoChangApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the cache database DAOs: every call runs under gLocker on the shared CurriculumOpenHelper.
 * Column conditions are given as pairs, column name then value (for example "userId", 3,
 * "courseId", 5), joined with AND; the values are bound as query arguments. Errors are printed and
 * give 0, false, null or an empty list.
 */
public class CurriculumDaoManger<T> {

    /** 所有表操作共用的锁 */
    protected static final Object gLocker = new Object();

    private Context context;
    protected CurriculumOpenHelper curriculumOpenHelper;

    public CurriculumDaoManger() {
        this(JiaoChangApplication.appContext);
    }

    public CurriculumDaoManger(Context context) {
        this.context = context;
        curriculumOpenHelper = CurriculumOpenHelper.getHelper(context);
    }

    /**
     * Takes the shared helper, a new one when the last was closed.
     */
    protected boolean openHelper() {
        curriculumOpenHelper = CurriculumOpenHelper.getHelper(context);
        return curriculumOpenHelper.isOpen();
    }

    /**
     * The shared helper stays open for the life of the process, as Android advises for one
     * SQLiteOpenHelper used from several threads, so there is nothing to release per call.
     */
    protected void closeHelper() {
    }

    private Dao<T, ?> dao(Class<T> clazz) throws SQLException {
        return curriculumOpenHelper.getDao(clazz);
    }

    private static <W> void where(Where<W, ?> where, Object[] columnsAndValues) throws SQLException {
        for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
            if (i > 0) {
                where.and();
            }
            where.eq((String) columnsAndValues[i], new SelectArg(columnsAndValues[i + 1]));
        }
    }

    /**
     * What one call does with the table's DAO.
     */
    private interface Call<T, R> {
        R on(Dao<T, ?> dao) throws Exception;
    }

    /**
     * Runs the call under gLocker on the shared helper; an error is printed and gives orElse.
     */
    private <R> R locked(Class<T> clazz, R orElse, Call<T, R> call) {
        synchronized (gLocker) {
            if (openHelper()) {
                try {
                    return call.on(dao(clazz));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeHelper();
                }
            }
        }
        return orElse;
    }

    public int insert(Class<T> clazz, T t) {
        return locked(clazz, 0, dao -> dao.create(t));
    }

    /**
     * All rows in one batch. A null or empty list does nothing.
     */
    public void insertAll(Class<T> clazz, final List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        locked(clazz, null, dao -> dao.callBatchTasks(() -> {
            for (T t : list) {
                dao.create(t);
            }
            return null;
        }));
    }

    /**
     * Rewrites the row with the same id.
     */
    public int update(Class<T> clazz, T t) {
        return locked(clazz, 0, dao -> dao.update(t));
    }

    public void updateAll(Class<T> clazz, final List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        locked(clazz, null, dao -> dao.callBatchTasks(() -> {
            for (T t : list) {
                dao.update(t);
            }
            return null;
        }));
    }

    /**
     * Deletes the row with the same id. A null row deletes nothing.
     */
    public int delete(Class<T> clazz, T t) {
        if (t == null) {
            return 0;
        }
        return locked(clazz, 0, dao -> dao.delete(t));
    }

    /**
     * Deletes the rows that match every column/value pair; returns how many.
     */
    public int deleteBuilder(Class<T> clazz, Object... columnsAndValues) {
        return locked(clazz, 0, dao -> {
            DeleteBuilder<T, ?> builder = dao.deleteBuilder();
            where(builder.where(), columnsAndValues);
            return builder.delete();
        });
    }

    /**
     * The first row that matches, or null.
     */
    public T queryBuilder(Class<T> clazz, Object... columnsAndValues) {
        List<T> list = queryBuilderList(clazz, columnsAndValues);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The rows that match every column/value pair, never null.
     */
    public List<T> queryBuilderList(Class<T> clazz, Object... columnsAndValues) {
        return query(clazz, columnsAndValues, null, true);
    }

    /**
     * The rows whose column equals value, ordered by orderColumnName.
     */
    public List<T> queryBuilderList(Class<T> clazz, String columnName, Object value, String orderColumnName, boolean ascending) {
        return query(clazz, new Object[]{columnName, value}, orderColumnName, ascending);
    }

    public List<T> queryAll(Class<T> clazz) {
        return query(clazz, new Object[0], null, true);
    }

    private List<T> query(Class<T> clazz, Object[] columnsAndValues, String orderColumnName, boolean ascending) {
        return locked(clazz, new ArrayList<>(), dao -> {
            QueryBuilder<T, ?> builder = dao.queryBuilder();
            if (columnsAndValues.length > 1) {
                where(builder.where(), columnsAndValues);
            }
            if (orderColumnName != null) {
                builder.orderBy(orderColumnName, ascending);
            }
            return builder.query();
        });
    }

    /**
     * How many rows match every column/value pair.
     */
    public long queryCount(Class<T> clazz, Object... columnsAndValues) {
        return locked(clazz, 0L, dao -> {
            QueryBuilder<T, ?> builder = dao.queryBuilder();
            if (columnsAndValues.length > 1) {
                where(builder.where(), columnsAndValues);
            }
            return builder.countOf();
        });
    }

    /**
     * Empties the table; false when that failed.
     */
    public boolean clearTable(Class<T> clazz) {
        return locked(clazz, false, dao -> {
            TableUtils.clearTable(curriculumOpenHelper.getConnectionSource(), clazz);
            return true;
        });
    }
}
