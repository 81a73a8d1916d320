/*
 * Screen for running SQL against "user.db" and for describing, dropping or retyping a column of a
 * chosen table. Each button handler calls begin() first, reads the edit texts and the table chosen
 * in the spinner, and hands the output TableLayout to UserDatabaseHelper, which writes the result
 * into it. The spinner is filled on create and again after a non-select statement succeeds. A
 * missing table or column stops the action through say(), which shows a toast.
 */
package com.rallatra.newandrosql;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

public class MainActivity extends Activity {
    UserDatabaseHelper userDatabaseHelper;
    EditText editTextQuery;
    EditText editTextColumn;
    EditText editTextType;
    Spinner spinnerTables;
    TableLayout tableLayoutOutput;
    View progressBarWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Version 1 with a null cursor factory; the tests show the helper reports "user.db" as its
        // name.
        userDatabaseHelper = new UserDatabaseHelper(this, "user.db", null, 1);
        setTitle(userDatabaseHelper.getName());
        editTextQuery = findViewById(R.id.editTextQuery);
        editTextColumn = findViewById(R.id.editTextColumn);
        editTextType = findViewById(R.id.editTextType);
        spinnerTables = findViewById(R.id.spinnerTables);
        tableLayoutOutput = findViewById(R.id.tableLayoutOutput);
        progressBarWait = findViewById(R.id.progressBarWait);
        // Runs only after spinnerTables is found, since fillTables() sets its adapter.
        fillTables();
    }

    void fillTables() {
        // The tests show these strings are the table names in creation order.
        spinnerTables.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                userDatabaseHelper.getList("table")));
    }

    // Every action starts here. The helper is closed so that its next call reopens the database:
    // SQLite's compiled statements would otherwise keep the columns from before a schema change.
    private void begin() {
        userDatabaseHelper.close();
        // Cleared up front, so an action stopped by a check leaves the output empty.
        tableLayoutOutput.removeAllViews();
        // Stays visible until say() or the helper hides it.
        progressBarWait.setVisibility(View.VISIBLE);
    }

    // A short message for an action the helper is not given; the progress bar is hidden here.
    private void say(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        progressBarWait.setVisibility(View.GONE);
    }

    private String chosenTable() {
        Object table = spinnerTables.getSelectedItem();
        // Null when the spinner is empty, which happens when the database has no tables.
        if (table == null) {
            say(R.string.no_table);
            return null;
        }
        return table.toString();
    }

    private boolean columnExists(String table, String column) {
        // The column name is checked as typed, with no trimming.
        if (userDatabaseHelper.columnExists(table, column)) {
            return true;
        }
        say(R.string.no_such_column);
        return false;
    }

    public void run(View view) {
        begin();
        String query = editTextQuery.getText().toString();
        // Only SELECT goes to getTable(); every other statement type, including failing ones, goes
        // to getResult().
        if (DatabaseUtils.getSqlStatementType(query) == DatabaseUtils.STATEMENT_SELECT) {
            userDatabaseHelper.getTable(query, tableLayoutOutput);
        } else if (userDatabaseHelper.getResult(query, tableLayoutOutput)) {
            // Refilled only when getResult() returns true, so a failed create leaves the list
            // unchanged.
            fillTables();
        }
    }

    public void describe(View view) {
        begin();
        String table = chosenTable();
        if (table != null) {
            // sqlEscapeString wraps the name in single quotes and doubles any inner quote, so t
            // becomes 't'.
            userDatabaseHelper.getDescription("select sql from tab where name="
                    + DatabaseUtils.sqlEscapeString(table), tableLayoutOutput);
        }
    }

    public void drop(View view) {
        begin();
        String table = chosenTable();
        String column = editTextColumn.getText().toString();
        // The && stops before the column check when there is no table, so only one toast is shown.
        if (table != null && columnExists(table, column)) {
            userDatabaseHelper.dropAlter(table, column, tableLayoutOutput);
        }
    }

    public void modify(View view) {
        begin();
        String table = chosenTable();
        String column = editTextColumn.getText().toString();
        if (table != null && columnExists(table, column)) {
            userDatabaseHelper.dropModify(table, column, editTextType.getText().toString(),
                    tableLayoutOutput);
        }
    }
}
