/*
 * Maps StepData onto the STEP_DATA table for greenDAO. Each field in Properties has an ordinal
 * that is both its cursor offset and, plus one, its bind index. createTable and dropTable manage
 * the schema, and the bind and read methods copy values between entity and row in that shared
 * order. After an insert the row id is written back into the entity, which lets later updates find
 * the row.
 */
package com.meldavan.zoulujibuqi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "STEP_DATA".
*/
public class StepDataDao extends AbstractDao<StepData, Long> {

    public static final String TABLENAME = "STEP_DATA";

    /**
     * Properties of entity StepData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must stay in step with the CREATE TABLE column order, the bindValues
         * indexes and the readEntity offsets. Reordering one without the others mixes up the
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property StepCount = new Property(2, long.class, "stepCount", false, "STEP_COUNT");
        public final static Property Distance = new Property(3, double.class, "distance", false, "DISTANCE");
        public final static Property Hot = new Property(4, double.class, "hot", false, "HOT");
        public final static Property Times = new Property(5, long.class, "times", false, "TIMES");
    }


    public StepDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second call on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one when no id is
        // bound. DATE is UNIQUE but may be NULL, and SQLite allows many NULL dates.
        db.execSQL("CREATE TABLE " + constraint + "\"STEP_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" TEXT UNIQUE ," + // 1: date
                "\"STEP_COUNT\" INTEGER NOT NULL ," + // 2: stepCount
                "\"DISTANCE\" REAL NOT NULL ," + // 3: distance
                "\"HOT\" REAL NOT NULL ," + // 4: hot
                "\"TIMES\" INTEGER NOT NULL );"); // 5: times
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STEP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StepData entity) {
        // Statements are reused, so clearing first makes an unbound id or date go in as NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so ordinal 0 binds at index 1.
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        // Primitive fields are always bound, which keeps the NOT NULL columns satisfied.
        stmt.bindLong(3, entity.getStepCount());
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindDouble(5, entity.getHot());
        stmt.bindLong(6, entity.getTimes());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StepData entity) {
        // Same bindings as the Database overload; the two must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }
        stmt.bindLong(3, entity.getStepCount());
        stmt.bindDouble(4, entity.getDistance());
        stmt.bindDouble(5, entity.getHot());
        stmt.bindLong(6, entity.getTimes());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: 0 for a plain query, and later
        // when columns of other tables come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StepData readEntity(Cursor cursor, int offset) {
        // A NULL id or date reads back as null; the numeric columns are NOT NULL, so they are read
        // directly.
        StepData entity = new StepData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
            cursor.getLong(offset + 2), // stepCount
            cursor.getDouble(offset + 3), // distance
            cursor.getDouble(offset + 4), // hot
            cursor.getLong(offset + 5) // times
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StepData entity, int offset) {
        // Refills an existing object in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStepCount(cursor.getLong(offset + 2));
        entity.setDistance(cursor.getDouble(offset + 3));
        entity.setHot(cursor.getDouble(offset + 4));
        entity.setTimes(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StepData entity, long rowId) {
        // The rowId from SQLite is the _id value, because _id aliases the rowid; the entity keeps
        // it for later update and delete calls.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StepData entity) {
        // Accepts a null entity, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StepData entity) {
        // The entity must not be null here; a null id means the row was never inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update() to rewrite existing STEP_DATA rows.
        return true;
    }
    
}
