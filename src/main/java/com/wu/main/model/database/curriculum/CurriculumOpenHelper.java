/*
 * Owns the SQLite cache database through ORMLite. getHelper hands out one shared helper instance.
 * A fresh install gets one table and one DAO for each entity class in mDbClasses, and onUpgrade
 * moves an older schema forward step by step. The database name and version both come from the
 * CACHE entry of DatabaseConfig, and ORMLite calls onCreate or onUpgrade when that version differs
 * from the one stored on the device. Errors from ORMLite table calls are printed and skipped
 * rather than thrown.
 */
package com.wu.main.model.database.curriculum;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.wu.main.JiaoChangApplication;
import com.wu.main.app.config.DatabaseConfig;
import com.wu.main.entity.AskInfo;
import com.wu.main.entity.NotifyInfo;
import com.wu.main.entity.course.CourseBreathPractiseResult;
import com.wu.main.entity.course.CourseIntonationPractiseResult;
import com.wu.main.entity.course.CourseResult;
import com.wu.main.entity.course.DetectionResult;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainDownInfo;

import java.sql.SQLException;

@SuppressWarnings({"WeakerAccess", "unchecked"})
public class CurriculumOpenHelper extends OrmLiteSqliteOpenHelper {

    /** DatabaseHelper */
    private static CurriculumOpenHelper helper;
    /** 所有实体类列表 */
    private static Class<?>[] mDbClasses = new Class<?>[] {
            TrainDetailInfo.class, TrainDownInfo.class, CourseBreathPractiseResult.class,
            CourseResult.class, CourseIntonationPractiseResult.class, NotifyInfo.class, DetectionResult.class,
            AskInfo.class
    };

    // Uses the application-wide context held by JiaoChangApplication, so callers need no Context
    // of their own.
    public static CurriculumOpenHelper getHelper() {
        return getHelper(JiaoChangApplication.appContext);
    }

    public static CurriculumOpenHelper getHelper(Context context) {
        // The shared static helper is rebuilt when it is null or closed; earlier references still
        // point at the old instance.
        if (null == helper || !helper.isOpen()) {
            helper = new CurriculumOpenHelper();
        }
        return helper;
    }

    // Passes no cursor factory, and takes the name and version from the same CACHE entry used
    // throughout.
    public CurriculumOpenHelper() {
        super(JiaoChangApplication.appContext, DatabaseConfig.DatabaseEnum.CACHE.getDatabaseName(), null, DatabaseConfig.DatabaseEnum.CACHE.getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // 依次创建表
        for (Class<?> classes : mDbClasses) {
            // Every class in mDbClasses is handled on its own: an SQLException for one is printed
            // and the loop continues with the next. A new entity therefore needs an entry there
            // for fresh installs as well as a step in onUpgrade for existing ones.
            try {
                TableUtils.createTable(connectionSource, classes);
                DaoManager.createDao(connectionSource, classes);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("fallthrough")
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The cases have no break, so the upgrade starts at the case for oldVersion and falls
        // through every later case. For example, oldVersion 7 runs cases 7, 8 and 9: it adds
        // planDate, instanceId and exampleVideo, then creates the AskInfo table. An oldVersion
        // with no case runs nothing.
        switch (oldVersion) {
            case 1: {
                // SQLite accepts ADD COLUMN with no declared type, so these columns are added
                // without one.
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN trainingTime");
                database.execSQL("ALTER TABLE CourseTable ADD COLUMN  strength");
                database.execSQL("ALTER TABLE CourseTable ADD COLUMN  status");
            }
            case 2: {
                try {
                    // AskInfo is created here and then dropped by case 3 on the same fall-through,
                    // so a database upgraded from version 2 or below has no AskInfo table until
                    // case 9 creates it again.
                    TableUtils.createTable(connectionSource, AskInfo.class);
                    DaoManager.createDao(connectionSource, AskInfo.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            case 3: {
                try {
                    // The final true tells ORMLite to ignore errors, so dropping a table that is
                    // absent does not raise.
                    TableUtils.dropTable(connectionSource, AskInfo.class, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            case 4: {
                // These execSQL calls sit outside any try block; the catches below handle only
                // java.sql.SQLException from the ORMLite calls.
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN isDetection");
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN detectionType");
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN uploadStatus");
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN star_count");
                database.execSQL("ALTER TABLE CourseResult ADD COLUMN award_msg");

                try {
                    TableUtils.createTable(connectionSource, DetectionResult.class);
                    DaoManager.createDao(connectionSource, DetectionResult.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // The three old tables are removed before TrainDetailInfo and TrainDownInfo are
                // created from their entity classes, and the rows in the dropped tables are
                // discarded.
                database.execSQL("DROP TABLE CourseTable");
                database.execSQL("DROP TABLE MyCourseProgress");
                database.execSQL("DROP TABLE CourseDownInfo");

                try {
                    TableUtils.createTable(connectionSource, TrainDetailInfo.class);
                    DaoManager.createDao(connectionSource, TrainDetailInfo.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    TableUtils.createTable(connectionSource, TrainDownInfo.class);
                    DaoManager.createDao(connectionSource, TrainDownInfo.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            case 5: {
                // Dropping and recreating rebuilds TrainDetailInfo from the current entity
                // definition and discards its rows; on a fall-through from case 4 it replaces the
                // table created there moments earlier.
                database.execSQL("DROP TABLE TrainDetailInfo");
                try {
                    TableUtils.createTable(connectionSource, TrainDetailInfo.class);
                    DaoManager.createDao(connectionSource, TrainDetailInfo.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            case 6: {
                // The COLUMN keyword is optional in SQLite, so this form adds a varchar column
                // just like the ADD COLUMN statements.
                database.execSQL("ALTER TABLE TrainDetailInfo ADD correlation_lesson varchar");
            }
                case 7: {
                    database.execSQL("ALTER TABLE CourseResult ADD COLUMN planDate");
                    database.execSQL("ALTER TABLE CourseResult ADD COLUMN instanceId");
                }
                case 8: {
                    database.execSQL("ALTER TABLE TrainDetailInfo ADD COLUMN exampleVideo");
                }
                case 9: {
                    // AskInfo comes back as the question drafts table (AskDao).
                    try {
                        // Only the table is created here; unlike the earlier steps, no DAO is
                        // registered through DaoManager.
                        TableUtils.createTable(connectionSource, AskInfo.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
