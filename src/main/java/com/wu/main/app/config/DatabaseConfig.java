/*
 * Gives each local database a fixed file name and a schema version, which callers read through the
 * enum's getters.
 */
package com.wu.main.app.config;

/**
 * 数据库配置
 */
public class DatabaseConfig {

    public enum DatabaseEnum {
        /**
         * 缓存数据库(课程、练习结果、通知). The version is the step after the last case of
         * CurriculumOpenHelper.onUpgrade.
         */
        CACHE("cache.db", 10);

        private final String databaseName;
        private final int databaseVersion;

        /**
         * Both values are set once per constant and are final, so changing a database's version
         * means editing its constant here.
         */
        DatabaseEnum(String databaseName, int databaseVersion) {
            this.databaseName = databaseName;
            this.databaseVersion = databaseVersion;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public int getDatabaseVersion() {
            return databaseVersion;
        }
    }
}
