/*
 * Sets up the process at startup and gives the rest of the app static access to it. It publishes
 * itself as a singleton, installs the crash handler, initializes the UMConfigure SDK and opens the
 * single SQLite database. AppConfig reads preferences and step records through the DAO session it
 * creates.
 */
package com.meldavan.zoulujibuqi;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.meldavan.zoulujibuqi.data.DaoMaster;
import com.meldavan.zoulujibuqi.data.DaoSession;
import com.meldavan.zoulujibuqi.utils.CrashHandler;

public class StepApp extends Application {
    private DaoMaster.DevOpenHelper mHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private static StepApp mInstance;
    Toast mToast;

    public static StepApp getInstance() {
        return mInstance;
    }

    CrashHandler handler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because everything that calls getInstance, including the crash handler setup,
        // needs it.
        mInstance = this;
        handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        //DaoMaster.DevOpenHelper负责创建SQLite数据库;DaoMaster负责管理数据库的版本以及DAO类
        setDatabase();
    }

    private void setDatabase() {

        // 此处可更改自己想要的“数据库名称”，建议在整个项目中，数据库名称只命名一次，全局使用同一个名称
        mHelper = new DaoMaster.DevOpenHelper(this, "notes-db", null);
        // The database is opened eagerly at startup. DevOpenHelper drops and recreates all tables
        // when the schema version rises.
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public static void showToast(String msg) {
        // Only the latest toast is kept, so cancelToast hides that one but not earlier toasts.
        getInstance().mToast = Toast.makeText(getInstance(), msg, Toast.LENGTH_SHORT);
        getInstance().mToast.show();
    }
    public static void cancelToast(){
        if(StepApp.getInstance().mToast!=null){
            StepApp.getInstance().mToast.cancel();
        }
    }
}
