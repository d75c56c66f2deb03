/*
 * Opens and maintains the app's SQLite database through ORMLite. The no-argument constructor names
 * the database file after the current user's uid, or a tourist name when no user is stored, so
 * each account gets its own file; the Context constructor uses one fixed name. Both declare schema
 * version 10. Creation builds six entity tables, and any version change drops and rebuilds all of
 * them, which discards their stored rows.
 */
package com.ralroren.babamaipatient.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaipatient.db.entity.HomePatient;
import com.ralroren.babamaipatient.db.entity.IMRecord;
import com.ralroren.babamaipatient.db.entity.NotificationRecorder;
import com.ralroren.babamaipatient.db.entity.SubjectIndex;
import com.ralroren.babamaipatient.db.entity.SubjectInquiry;
import com.ralroren.babamaipatient.db.entity.SubjectRevisit;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库创建和更新类
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "SQLiteHelperOrm";

	public SQLiteHelperOrm() {
		// Reads the stored "current_userinfo" object twice: once to test it for null and once to
		// take its uid, which is used as the file name as it stands.
		super(RalroRenApplication.getInstance(), FileStorage.getInstance()
				.getObjectValue("current_userinfo", UserInfo.class) != null ? FileStorage
				.getInstance().getObjectValue("current_userinfo", UserInfo.class)
				.getUid() : "touristbbm.db", null, 10);
	}

	public SQLiteHelperOrm(Context context) {
		super(context, "bbm.db", null, 10);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// Tables are created in order; if one fails, the rest are skipped and the exception is
			// only logged.
			TableUtils.createTable(connectionSource, HomePatient.class);
			TableUtils.createTable(connectionSource, IMRecord.class);
			TableUtils.createTable(connectionSource, SubjectIndex.class);
			TableUtils.createTable(connectionSource, SubjectInquiry.class);
			TableUtils.createTable(connectionSource, SubjectRevisit.class);
			TableUtils.createTable(connectionSource, NotificationRecorder.class);
		} catch (SQLException e) {
			ULog.e(TAG, "onCreate", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			// The true flag makes dropTable ignore errors, so a table that is already missing does
			// not stop the remaining drops.
			TableUtils.dropTable(connectionSource, HomePatient.class, true);
			TableUtils.dropTable(connectionSource, IMRecord.class, true);
			TableUtils.dropTable(connectionSource, SubjectIndex.class, true);
			TableUtils.dropTable(connectionSource, SubjectInquiry.class, true);
			TableUtils.dropTable(connectionSource, SubjectRevisit.class, true);
			TableUtils.dropTable(connectionSource, NotificationRecorder.class, true);
			// Recreating through onCreate keeps the upgraded schema identical to the one a fresh
			// install gets.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			ULog.e(TAG, "onUpgrade", e);
		}
	}
}
