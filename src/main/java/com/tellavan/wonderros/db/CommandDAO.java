/*
 * Keeps the robot action list in an SQLite table that is created and filled from the SEED rows the
 * first time the database is opened, and reads one robot's rows of a chosen type back as
 * CommandModel objects. Each CommandDAO is bound to one robot name: query opens the database
 * through DBHelper, filters by that name and the type, then closes the helper, so every call
 * reopens it. Seeding happens only in onCreate, so a change to SEED reaches only a device on which
 * command.db does not exist yet.
 */
package com.tellavan.wonderros.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Reads one robot's actions from the action table (command.db), which is seeded when created. */
public class CommandDAO {
    private static final String DB_NAME = "command.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
     * the database file.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "command";

    // robot, type, title, title_tw, title_en, action. Type 0: the show screen's 11 buttons, in order;
    // type 1: the custom action list. A literal backslash-n in a title breaks a button label.
    private static final Object[][] SEED = {
            {"ROSpug", 0, "站立", "站立", "Stand up", "stand_up"},
            {"ROSpug", 0, "趴下", "趴下", "Lie\\ndown", "lie_down"},
            {"ROSpug", 0, "坐下", "坐下", "Sit down", "sit_down"},
            {"ROSpug", 0, "鞠躬", "鞠躬", "Bow", "bow"},
            {"ROSpug", 0, "挥手", "揮手", "Wave", "wave"},
            {"ROSpug", 0, "俯卧撑", "伏地挺身", "Push-up", "push_up"},
            {"ROSpug", 0, "伸懒腰", "伸懶腰", "Stretch", "stretch"},
            {"ROSpug", 0, "握手", "握手", "Shake\\nhands", "shake_hands"},
            {"ROSpug", 0, "点头", "點頭", "Nod", "nod"},
            {"ROSpug", 0, "太空步", "太空步", "Moonwalk", "moonwalk"},
            {"ROSpug", 0, "拳击", "拳擊", "Boxing", "boxing"},
            {"ROSpug", 1, "原地转圈", "原地轉圈", "Spin around", "spin_around"},
            {"ROSpug", 1, "摇摆", "搖擺", "Wiggle", "wiggle"},
            {"ROSpug", 1, "原地踏步", "原地踏步", "March in place", "march_in_place"},
            {"ROSpug", 1, "左顾右盼", "左顧右盼", "Look around", "look_around"},
            {"ROSpug", 1, "跳舞", "跳舞", "Dance", "dance"},
            {"AiNex", 1, "挥手", "揮手", "Wave", "wave"},
            {"AiNex", 1, "鞠躬", "鞠躬", "Bow", "bow"},
            {"AiNex", 1, "扭腰", "扭腰", "Twist", "twist"},
            {"AiNex", 1, "左脚踢", "左腳踢", "Left kick", "left_kick"},
            {"AiNex", 1, "右脚踢", "右腳踢", "Right kick", "right_kick"},
            {"AiNex", 1, "仰卧起坐", "仰臥起坐", "Sit-ups", "sit_ups"},
    };

    private final DBHelper mHelper;
    private final String mRobot;

    /**
     * The helper does not open the database yet; that first happens inside query.
     */
    public CommandDAO(Context context, String robot) {
        mHelper = new DBHelper(context);
        mRobot = robot;
    }

    // This robot's rows of the given type, in id order.
    public List<CommandModel> query(int type) {
        List<CommandModel> list = new ArrayList<>();
        // On first use this call runs DBHelper.onCreate, so the first query also builds and seeds
        // the table.
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // Both arguments are bound as strings; the INTEGER affinity of the type column makes '1'
        // match rows of type 1. Ordering by id keeps SEED order, which fixes the show screen's
        // button order.
        Cursor cursor = db.query(TABLE, new String[]{"title", "title_tw", "title_en", "action"},
                "robot = ? AND type = ?", new String[]{mRobot, String.valueOf(type)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection above: 0 title, 1 title_tw, 2 title_en, 3 action.
                list.add(new CommandModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            }
        } finally {
            cursor.close();
            // Closed together with the cursor, so each query opens and closes the database; the
            // list is already filled and stays usable.
            mHelper.close();
        }
        return list;
    }

    /**
     * Its onCreate inserts SEED in array order, so the AUTOINCREMENT ids run from 1 to 22 in that
     * order.
     */
    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, robot TEXT NOT NULL,"
                    + " type INTEGER NOT NULL, title TEXT, title_tw TEXT, title_en TEXT, action TEXT NOT NULL)");
            // The casts must match the column positions in SEED; row[1] is read as an Integer, so
            // any other type there throws ClassCastException while the database is being created.
            for (Object[] row : SEED) {
                ContentValues values = new ContentValues();
                values.put("robot", (String) row[0]);
                values.put("type", (Integer) row[1]);
                values.put("title", (String) row[2]);
                values.put("title_tw", (String) row[3]);
                values.put("title_en", (String) row[4]);
                values.put("action", (String) row[5]);
                db.insert(TABLE, null, values);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
