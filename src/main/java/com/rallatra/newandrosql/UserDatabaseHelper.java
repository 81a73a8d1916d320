/*
 * Runs SQL typed by the user against a SQLite database and shows the outcome as rows of text views
 * inside a TableLayout. Each of the five methods that take a TableLayout opens the writable
 * database. It then writes result rows, a "success" line, or the exception message followed by the
 * view of a newly built AdFragmrnt into that layout. Last, it hides the progressBarWait view found
 * through the layout's grandparent. onCreate defines the view "tab" over sqlite_master, and
 * getList and dropModify read schema entries from it. dropAlter and dropModify remove or retype a
 * column by rebuilding the whole table.
 */
package com.rallatra.newandrosql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used to build plain TextViews and the AdFragmrnt instances added on error paths.
     */
    Context context;
    private String name;
    /**
     * Obtained once from the context's layout inflater service and used for every my_table_row and
     * my_text_view the methods create.
     */
    LayoutInflater inflater;
    AdFragmrnt adFragment;
    public UserDatabaseHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        this.context=context;
        this.name=name;
        inflater = (LayoutInflater)  this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is first created. Because
        // the view excludes android_metadata and itself, lookups through "tab" see only the user's
        // own tables, indexes, views and triggers.
        db.execSQL("create view tab as select * from sqlite_master where name != 'android_metadata' and name !='tab'");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Renders any result-producing query as a grid: a bold header row of column names, then one
     * row per result row. Each cell is the value as a string with two trailing spaces.
     */
    public void getTable(String query,TableLayout tableLayoutOutput){
        SQLiteDatabase db=this.getWritableDatabase();
        try {
            Cursor c = db.rawQuery(query,null);
            // moveToFirst is false for an empty result, so that case skips the header entirely and
            // shows only "No Rows Found".
            if(c.moveToFirst()) {
                int cols = c.getColumnCount();
                TableRow temp = (TableRow)inflater.inflate(R.layout.my_table_row,null);
                for (int i = 0; i < cols; i++){
                    TextView child = (TextView)inflater.inflate(R.layout.my_text_view,null);
                    child.setTypeface(Typeface.DEFAULT_BOLD);
                    child.setText(c.getColumnName(i)+"  ");
                    temp.addView(child);
                }
                // The header and data rows are appended to whatever the layout already holds; only
                // the empty and error paths clear it first.
                tableLayoutOutput.addView(temp);
                do
                {
                    TableRow tempTR = (TableRow)inflater.inflate(R.layout.my_table_row,null);
                    for (int i = 0; i < cols; i++) {
                        TextView child = (TextView)inflater.inflate(R.layout.my_text_view,null);
                        child.setText(c.getString(i)+"  ");
                        tempTR.addView(child);
                    }
                    tableLayoutOutput.addView(tempTR);
                }while (c.moveToNext());
            }
            else
            {
                tableLayoutOutput.removeAllViews();
                TextView child = new TextView(context);
                child.setText("No Rows Found");
                tableLayoutOutput.addView(child);
            }
            c.close();
        }catch (Exception e){
            // Any failure, including invalid SQL in rawQuery, replaces the layout's content with
            // the exception message and an ad view.
            tableLayoutOutput.removeAllViews();
            TextView child = (TextView)inflater.inflate(R.layout.my_text_view,null);
            child.setText(e.getMessage());
            tableLayoutOutput.addView(child);
            tableLayoutOutput.addView(new AdFragmrnt(context).getView());
        }
        // The progress bar lives beside the layout's parent, so it is looked up from the
        // grandparent; this runs on success, empty and error paths alike.
        View temp=(View)tableLayoutOutput.getParent();
        View temp1=(View)temp.getParent();
        temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
    }

    /**
     * Runs a statement that returns no rows through execSQL. It returns true and shows "success",
     * or returns false after showing the error text and an ad view. The progress bar is hidden in
     * both cases.
     */
    public Boolean getResult(String query, TableLayout tableLayoutOutput){
        SQLiteDatabase db=this.getWritableDatabase();
        TextView child = new TextView(context);
        try {
            db.execSQL(query);
            child.setText("success");
        }catch (Exception e){
            child.setText(e.getMessage());
            tableLayoutOutput.addView(child);
            tableLayoutOutput.addView(new AdFragmrnt(context).getView());
            View temp=(View)tableLayoutOutput.getParent();
            View temp1=(View)temp.getParent();
            temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
            return false;
        }
        tableLayoutOutput.addView(child);
        View temp=(View)tableLayoutOutput.getParent();
        View temp1=(View)temp.getParent();
        temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
        return true;
    }

    /**
     * Expects a query whose first column holds a CREATE statement, such as a "sql" value from
     * "tab". It lists each column definition as cells under the headers "Column" and "Type".
     */
    public void getDescription(String query, TableLayout tableLayoutOutput){
        SQLiteDatabase db=this.getWritableDatabase();
        try {
            Cursor c = db.rawQuery(query,null);
            if(c.moveToFirst()) {
                TableRow temp = (TableRow)inflater.inflate(R.layout.my_table_row,null);
                TextView child = (TextView)inflater.inflate(R.layout.my_text_view,null);
                child.setTypeface(Typeface.DEFAULT_BOLD);
                child.setText("Column  ");
                temp.addView(child);
                child = (TextView)inflater.inflate(R.layout.my_text_view,null);
                child.setTypeface(Typeface.DEFAULT_BOLD);
                child.setText("Type  ");
                temp.addView(child);
                tableLayoutOutput.addView(temp);
                String sql =c.getString(0);
                // Keeps the text between the first "(" and the last ")". For example, "create
                // table t(a int, b text)" leaves "a int, b text".
                sql = sql.substring(sql.indexOf("(") + 1, sql.lastIndexOf(")"));

                String[] sqlParts = sql.split(",");
                for (String col : sqlParts) {
                    TableRow tempTR = (TableRow)inflater.inflate(R.layout.my_table_row,null);
                    // Each comma-separated part is trimmed and split on single spaces, one cell
                    // per token. " b text" gives the cells "b" and "text", and a definition such
                    // as "id integer primary key" gives four cells under the two headers.
                    String[] disc = col.trim().split(" ");
                    for (String string : disc) {
                        child = (TextView)inflater.inflate(R.layout.my_text_view,null);
                        child.setText(string);
                        tempTR.addView(child);
                    }
                    tableLayoutOutput.addView(tempTR);
                }
            }
            else
            {
                tableLayoutOutput.removeAllViews();
                TextView child = new TextView(context);
                child.setText("No Rows Found");
                tableLayoutOutput.addView(child);
            }
            c.close();
        }catch (Exception e){
            tableLayoutOutput.removeAllViews();
            TextView child = (TextView)inflater.inflate(R.layout.my_text_view,null);
            child.setText(e.getMessage());
            tableLayoutOutput.addView(child);
            tableLayoutOutput.addView(new AdFragmrnt(context).getView());
        }
        View temp=(View)tableLayoutOutput.getParent();
        View temp1=(View)temp.getParent();
        temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
    }

    /**
     * Returns the names of the "tab" entries whose type equals the given value, such as "table" or
     * "view"; the list is empty when none match.
     */
    public ArrayList<String> getList(String title){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery("select name from tab where type=?",new String[]{title});
        ArrayList<String> list=new ArrayList<String>();
        if(c.moveToFirst())
        { do{
            list.add(c.getString(0));
        }while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Compares names case-insensitively, so "Name" matches a column named "name".
     */
    public boolean columnExists(String tablename,String column){
        SQLiteDatabase db=this.getWritableDatabase();
        // The query is run only to read its column names; no row is fetched before the cursor is
        // closed.
        Cursor c=db.rawQuery("select * from "+tablename,null);
        boolean flag=false;
        String[] columnnames=c.getColumnNames();
        c.close();
        for (String colString : columnnames)
        {
            if (colString.equalsIgnoreCase(column)) {
                flag=true;
                break;
            }
        }
        return flag;
    }
    /**
     * Removes a column by copying the remaining columns into q_9029_temp, dropping the original
     * table and renaming the copy to the original name.
     */
    public void dropAlter(String tablename, String column, TableLayout tableLayoutOutput)
    {
        String query;
        SQLiteDatabase db=this.getWritableDatabase();
        TextView child = new TextView(context);
        try {
            Cursor c=db.rawQuery("select * from "+tablename,null);
            String[] columnnames=c.getColumnNames();
            c.close();
            // copy every other column into a temporary table, then swap it in
            query="create table q_9029_temp as select ";
            for (String colString : columnnames)
            {
                if (!colString.equalsIgnoreCase(column)) {
                query+=colString+",";
                }
            }
            // Strips the trailing comma. With columns a, b, c and column b, the statement becomes
            // "create table q_9029_temp as select a,c from t".
            query=query.substring(0,query.length()-1);
            query+=" from "+tablename;
            db.execSQL(query);
            db.execSQL("drop table "+tablename);
            query="ALTER TABLE q_9029_temp RENAME TO "+tablename+";";
            db.execSQL(query);
            child.setText("success");
            tableLayoutOutput.addView(child);
        }
        catch (Exception e){
            child.setText(e.getMessage());
            tableLayoutOutput.addView(child);
            tableLayoutOutput.addView(new AdFragmrnt(context).getView());
        }
        View temp=(View)tableLayoutOutput.getParent();
        View temp1=(View)temp.getParent();
        temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
    }

    /**
     * Changes a column's declared type by saving every row as strings, recreating the table from
     * its edited CREATE statement and inserting the saved rows back.
     */
    public void dropModify(String tablename, String column, String datatype, TableLayout tableLayoutOutput)
    {
        String query;
        SQLiteDatabase db=this.getWritableDatabase();
        TextView child = new TextView(context);
        ArrayList<ArrayList<String>> valList=new ArrayList<ArrayList<String>>();
        // The drop, the rebuild and the inserts are one transaction: on any failure the table and
        // its rows stay as they were.
        db.beginTransaction();
        try {
            Cursor c=db.rawQuery("select * from "+tablename,null);
            String[] columnnames=c.getColumnNames();
            // Each saved row lists its values in the cursor's column order, which is the order the
            // VALUES placeholders later follow.
            if(c.moveToFirst()){
                do {
                    ArrayList<String> temp=new ArrayList<String>();
                    for (String colString : columnnames) {
                        temp.add(c.getString(c.getColumnIndex(colString)));
                    }
                    valList.add(temp);
                }while (c.moveToNext());
            }
            c.close();
            // rebuild the create statement with the new type for the column, then restore the rows
            c=db.rawQuery("select sql from tab where name ='"+tablename+"'",null);
            // If "tab" has no entry for the table, getString throws. The catch then shows the
            // error, and the transaction ends without being marked successful.
            c.moveToFirst();
            String q1=c.getString(0);
            c.close();
            // s1 is the statement up to the column's name where it follows "(" or a comma, in any
            // case, and s2 is the rest. For example, "create table t(a int,b text)" with column b
            // and datatype integer gives s1 "create table t(a int," and s2 "b text)".
            Matcher m=Pattern.compile("[(,]\\s*("+Pattern.quote(column)+")[\\s,)]",Pattern.CASE_INSENSITIVE).matcher(q1);
            // If the column name is not found, m.start throws IllegalStateException, which takes
            // the same rollback path.
            m.find();
            String s1=q1.substring(0,m.start(1));
            String s2=q1.substring(m.start(1));
            // Everything from the name up to the next comma is replaced. With datatype integer, "b
            // text not null,c real" becomes "b integer,c real".
            int ind=s2.indexOf(",");
            // The column's definition, up to the next comma or, for the last column, to the end,
            // is rewritten with the new type; the example above becomes "create table t(a int,b
            // integer)", and "t(a int, b text, c real)" becomes "t(a int, b integer, c real)".
            if(ind==-1)
            {
                s2=column+" "+datatype+")";
            }
            else
            {
                s2=column+" "+datatype+s2.substring(ind,s2.length());
            }
            q1=s1+s2;
            db.execSQL("drop table "+tablename);
            db.execSQL(q1);
            for (ArrayList<String> innerList :
                    valList) {
                // One placeholder per saved value. A three-column row gives "insert into t values
                // (?,?,?)", and the strings are bound as arguments through execSQL.
                q1 = "insert into " + tablename + " values (";
                for (String value : innerList) {
                    q1+="?,";
                }
                q1=q1.substring(0,q1.length()-1);
                q1+=")";
                db.execSQL(q1, innerList.toArray());
            }
            // Only reached after every insert succeeds; without it, endTransaction rolls back the
            // drop and the rebuild.
            db.setTransactionSuccessful();
            child.setText("success");
            tableLayoutOutput.addView(child);
        }
        catch (Exception e){
            child.setText(e.getMessage());
            tableLayoutOutput.addView(child);
            tableLayoutOutput.addView(new AdFragmrnt(context).getView());
        }
        // Runs after both the success and catch paths, committing or rolling back depending on
        // whether setTransactionSuccessful was called.
        db.endTransaction();
        View temp=(View)tableLayoutOutput.getParent();
        View temp1=(View)temp.getParent();
        temp1.findViewById(R.id.progressBarWait).setVisibility(View.GONE);
    }
}
