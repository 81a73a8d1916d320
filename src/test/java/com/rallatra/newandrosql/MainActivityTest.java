/*
 * Robolectric tests drive MainActivity through its views. start() builds a fresh activity, helpers
 * fill the edit texts and click buttons, output() turns the result table into strings, and
 * tables() reads the spinner. Every test checks what the screen shows, never the database
 * directly.
 */
package com.rallatra.newandrosql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through onCreate, so the title and spinner are already set.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    // Types the SQL and taps Run, then reads the output.
    private List<String> run(String sql) {
        text(R.id.editTextQuery).setText(sql);
        return click(R.id.buttonRun);
    }

    private List<String> click(int button) {
        activity.findViewById(button).performClick();
        // Every button path must end with the bar hidden, whether say() or the helper ends it.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarWait).getVisibility());
        return output();
    }

    // One string a row of the output: a row's cells joined by "|", "[ad]" for the ad slot.
    private List<String> output() {
        TableLayout table = activity.findViewById(R.id.tableLayoutOutput);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            // Checked before the ViewGroup branch: the ad slot is a ViewGroup too, and its
            // children are not TextViews.
            if (row instanceof RelativeLayout) {
                rows.add("[ad]");
            } else if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                List<String> cells = new ArrayList<>();
                for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                    // Trimmed so the expected strings carry no surrounding spaces, whatever the
                    // cell text holds.
                    cells.add(((TextView) ((ViewGroup) row).getChildAt(j)).getText().toString().trim());
                }
                rows.add(String.join("|", cells));
            }
        }
        return rows;
    }

    private List<String> tables() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.spinnerTables.getCount(); i++) {
            names.add(activity.spinnerTables.getItemAtPosition(i).toString());
        }
        return names;
    }

    private void makeT() {
        run("create table t(a int, b text, c real)");
        // The second row's null in c shows up later as the text "null".
        run("insert into t values (1, 'x', 1.5), (2, 'y', null)");
    }

    private List<String> onT(int button, String column, String type) {
        text(R.id.editTextColumn).setText(column);
        text(R.id.editTextType).setText(type);
        return click(button);
    }

    @Test
    public void startShowsTheDatabaseNameAndItsTables() {
        assertEquals("user.db", activity.getTitle().toString());
        // The helper's "tab" is a view listed in sqlite_master, and describe selects from it.
        assertEquals(Arrays.asList("type|name", "view|tab"), run("select type, name from sqlite_master where name = 'tab'"));
        run("create table t(a int)");
        // A second activity on the same database file lists t, so onCreate reads the tables from
        // the file.
        start();
        assertEquals(Arrays.asList("t"), tables());
    }

    @Test
    public void runQueryShowsBoldHeaderAndOneRowARecord() {
        makeT();
        assertEquals(Arrays.asList("a|b|c", "1|x|1.5", "2|y|null"), run("select * from t"));
        TextView header = (TextView) ((ViewGroup) ((TableLayout) activity.findViewById(R.id.tableLayoutOutput)).getChildAt(0)).getChildAt(0);
        assertEquals(Typeface.BOLD, header.getTypeface().getStyle());
    }

    @Test
    public void runStatementSaysSuccessAndFillsTheTableList() {
        assertEquals(Arrays.asList("success"), run("create table u(a int)"));
        run("create table t(a int)");
        // The spinner keeps creation order, u before t.
        assertEquals(Arrays.asList("u", "t"), tables());
    }

    @Test
    public void describeShowsColumnsAndTypes() {
        makeT();
        assertEquals(Arrays.asList("Column|Type", "a|int", "b|text", "c|real"), click(R.id.buttonDescribe));
    }

    @Test
    public void dropRemovesTheColumnAndKeepsTheRest() {
        makeT();
        assertEquals(Arrays.asList("success"), onT(R.id.buttonDrop, "b", ""));
        // Dropping b keeps a and c in place with their values.
        assertEquals(Arrays.asList("a|c", "1|1.5", "2|null"), run("select * from t"));
        assertEquals(Arrays.asList("success"), onT(R.id.buttonDrop, "c", ""));
        // Dropping a second column leaves a single-column table.
        assertEquals(Arrays.asList("a", "1", "2"), run("select * from t"));
    }

    @Test
    public void modifyChangesAMiddleColumnsTypeAndKeepsTheRows() {
        makeT();
        assertEquals(Arrays.asList("success"), onT(R.id.buttonModify, "b", "integer"));
        // Only b's type changes; the column order stays the same.
        assertEquals(Arrays.asList("Column|Type", "a|int", "b|integer", "c|real"), click(R.id.buttonDescribe));
        // The rows survive the rebuild unchanged.
        assertEquals(Arrays.asList("a|b|c", "1|x|1.5", "2|y|null"), run("select * from t"));
        // the column's name "a" stands in the table's name before the column itself
        run("alter table t rename to data");
        // The table is now named data, and retyping a must leave b and c as they were.
        assertEquals(Arrays.asList("success"), onT(R.id.buttonModify, "a", "text"));
        assertEquals(Arrays.asList("Column|Type", "a|text", "b|integer", "c|real"), click(R.id.buttonDescribe));
    }

    @Test
    public void errorsShowSqlitesMessageWithTheAdSlot() {
        List<String> out = run("select * from nothere");
        // The actual text is the failure message, so a mismatch shows what SQLite said.
        assertTrue(out.get(0), out.get(0).contains("no such table: nothere"));
        assertEquals("[ad]", out.get(1));
        out = run("create tabel u(a int)");
        assertTrue(out.get(0), out.get(0).contains("syntax error"));
        assertEquals("[ad]", out.get(1));
        // A failed create does not refill the spinner.
        assertEquals(Arrays.asList(), tables());
        run("create table t(a int)");
        // An empty select shows a single text row instead of a header.
        assertEquals(Arrays.asList("No Rows Found"), run("select * from t"));
    }

    @Test
    public void columnAndTableChecksLeaveTheTableAlone() {
        // With no table, chosenTable() toasts and returns null, and the output stays empty.
        assertEquals(Arrays.asList(), onT(R.id.buttonDrop, "a", ""));
        assertEquals("No table to work on", ShadowToast.getTextOfLatestToast());
        // Describe with no table also shows nothing.
        assertEquals(Arrays.asList(), click(R.id.buttonDescribe));
        assertEquals(Arrays.asList(), onT(R.id.buttonModify, "a", "text"));
        makeT();
        // An unknown column stops drop before the helper is called.
        assertEquals(Arrays.asList(), onT(R.id.buttonDrop, "d", ""));
        assertEquals("No such column", ShadowToast.getTextOfLatestToast());
        // Modify checks the column the same way.
        assertEquals(Arrays.asList(), onT(R.id.buttonModify, "d", "text"));
        // a type that makes the rebuilt create statement fail
        assertEquals("[ad]", onT(R.id.buttonModify, "b", "int(").get(1));
        // After the failed modify, the table and its rows are still intact.
        assertEquals(Arrays.asList("a|b|c", "1|x|1.5", "2|y|null"), run("select * from t"));
    }
}
