/*
 * Stores group members in a local SQLite table and offers insert, lookup, list, update and delete
 * calls on it. SQLiteOpenHelper opens the database file, calling onCreate to build the table on
 * first use and onUpgrade when the version number rises. Each data method opens its own
 * connection, runs one statement, closes the connection and returns, turning any exception into -1
 * or null. Rows are read into sMembers holders by column position, so the readers depend on the
 * column order set in onCreate.
 */
package aa2.network2.hrmsmobileapp2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

//自定義DB幫助類別
public class MySQLiteHelper extends SQLiteOpenHelper {
    //資料庫檔名
    private static final String DATABASE_NAME = "VipMyDatabase";
    //資料表名稱
    private static final String TABLE_MEMBER = "GroupMembers";
    //資料庫版本號碼
    private static final int DATABASE_VERSION = 1;

    //建構函式
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //***實作幫助類別必須的函式***//
    @Override
    public void onCreate(SQLiteDatabase db) {
        //建立資料表SQL指令
        String CREATE_TABLE_MEMBER = "CREATE TABLE "+ TABLE_MEMBER +
                "(MemberID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT(300), GroupName TEXT(200));";
        //執行SQL指令，建立資料表
        db.execSQL(CREATE_TABLE_MEMBER);
        //先在Run的Console顯示是否有建立資料表成功
        Log.d("CREATE TABLE","Create Table Successfully.");
    }

    //實作函式*** 加入資料
    public long InsertData(String memberID, String name , String groupName)
    {
        // A result of -1 means failure either way, because insert itself returns -1 on error and
        // any thrown exception is mapped to the same value. Otherwise the result is the new row's
        // id.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            //把Name, GroupName塞入values中，MemberID由資料庫自動產生
            values.put("Name", name);
            values.put("GroupName", groupName);

            //執行資料新增
            long status = db.insert(TABLE_MEMBER, null, values);

            //關閉資料庫連結
            db.close();
            return status;
        }catch (Exception e)
        {
            return -1;
        }
    }
    //實作函式*** 搜尋資料SELECTdata
    public String[] SelectData(String memberID){
        try {
            // Returns the matching row as MemberID, Name and GroupName strings. It returns null
            // when no row matches or when any step throws.
            SQLiteDatabase db = this.getReadableDatabase();

            //搜尋資料，存放在指標cursor中
            Cursor cursor = db.query(TABLE_MEMBER, new String[]{"*"},
                    "MemberID=?", new String[]{String.valueOf(memberID)},
                    null, null, null, null);

            String[] book_data = null;
            if (cursor != null && cursor.moveToFirst())
            {
                // The array is sized from the column count and filled from positions 0 to 2, which
                // match the column order created in onCreate.
                book_data = new String[cursor.getColumnCount()];
                book_data[0]=cursor.getString(0);
                book_data[1]=cursor.getString(1);
                book_data[2]=cursor.getString(2);
            }

            //關閉連結
            cursor.close();
            db.close();

            //回傳並結束函式
            return book_data;
        }catch (Exception e)
        {
            return null;
        }

    }
    //實作函式*** 搜尋資料SELECTdata
    public List<sMembers> SelectAllDataFromGroup(String GroupName){
        // Collects every row whose GroupName equals the argument. No matches give an empty list,
        // while an exception gives null, so callers must tell the two apart.
        try {

            //宣告回傳的sMembers型別的list物件
            List<sMembers> memberList =new ArrayList<>();

            SQLiteDatabase db = this.getReadableDatabase();

            //搜尋資料，存放在指標cursor中
            Cursor cursor = db.query(TABLE_MEMBER, new String[]{"*"},
                    "GroupName=?", new String[]{String.valueOf(GroupName)},
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst())
            {
                // moveToFirst has already placed the cursor on the first row, so the do-while
                // reads that row before advancing. moveToNext returns false after the last row,
                // which ends the loop.
                do{
                    sMembers aMembers = new sMembers();
                    aMembers.sMemberID(cursor.getString(0));
                    aMembers.sName(cursor.getString(1));
                    aMembers.sGroupName(cursor.getString(2));
                    memberList.add(aMembers);
                    //再移動到下一筆資料
                }while(cursor.moveToNext());
            }
            Log.d("MemberList",memberList.toString());
            //關閉連結
            cursor.close();
            db.close();

            //回傳並結束函式
            return memberList;
        }catch (Exception e)
        {
            return null;
        }

    }

    public List<sMembers> SelectAllData(){
        // Uses the same reading loop as SelectAllDataFromGroup, but over the whole table with a
        // raw SELECT, so positions 0 to 2 again map to MemberID, Name and GroupName.
        try {

            //宣告回傳的sMembers型別的list物件
            List<sMembers> memberList =new ArrayList<>();

            String selectQuery = "SELECT  * FROM " + TABLE_MEMBER;

            SQLiteDatabase db = this.getReadableDatabase();
            //搜尋資料，存放在指標cursor中
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do{
                    sMembers aMembers = new sMembers();
                    aMembers.sMemberID(cursor.getString(0));
                    aMembers.sName(cursor.getString(1));
                    aMembers.sGroupName(cursor.getString(2));
                    memberList.add(aMembers);
                    //再移動到下一筆資料
                }while(cursor.moveToNext());
            }
            Log.d("MemberList",memberList.toString());
            //關閉連結
            cursor.close();
            db.close();

            //回傳並結束函式
            return memberList;
        }catch (Exception e)
        {
            return null;
        }

    }

    //實作函式*** 修改資料
    public long UpdateData(String MemberID, String MemberName, String GroupName)
    {
        // Rewrites Name and GroupName on the row with the given MemberID and returns the number of
        // rows changed. That is 0 when the id is absent, 1 on a match, and -1 only when an
        // exception is thrown.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Name", MemberName);
            values.put("GroupName", GroupName);

            String strFilter = " MemberID = ?";
            long status = db.update(TABLE_MEMBER,values, strFilter,new String[]{String.valueOf(MemberID)});

            db.close();
            return status;
        }catch (Exception e)
        {
            return -1;
        }

    }
    //實作函式*** 刪除資料
    public long DeleteData(String groupName) {
        // Removes every member of the named group at once and returns how many rows were deleted.
        // -1 marks an exception, so 0 is a valid result for an unknown group.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            //執行刪除動作
            long status = db.delete(TABLE_MEMBER, "GroupName = ?", new String[]{String.valueOf(groupName)});
            db.close();
            return status;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Holds one table row. Because it is a non-static inner class, code outside the helper needs a
     * MySQLiteHelper instance to create one.
     */
    public class sMembers
    {
        String _MemberID;
        String _Name;
        String _GroupName;

        public void sMemberID(String memberID)
        {
            _MemberID = memberID;
        }
        public void sName(String  name)
        {
            _Name = name;
        }
        public void sGroupName(String groupName)
        {
            _GroupName = groupName;
        }

        public String gMemberID()
        {
            return _MemberID;
        }
        public String gName()
        {
            return _Name;
        }
        public String gGroupName()
        {
            return _GroupName;
        }
    }

    /**
     * Any version change discards every stored member, because the table is dropped before
     * onCreate rebuilds it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //刪除現有的資料表
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MEMBER);
        //重新呼叫建立資料表的函式
        onCreate(db);
    }
}
