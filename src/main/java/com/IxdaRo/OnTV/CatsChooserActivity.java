/*
 * Lets the user pick menu categories, writing each pick straight to the chosen-categories table as
 * a row is toggled. The list is built from the chooser query, then each entry is checked against
 * that table to restore earlier choices and count them. Two counters drive the header texts, the
 * number of rows offered and the number chosen, and the click handler keeps the chosen count
 * between zero and the available count.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class CatsChooserActivity extends AppCompatActivity
{
    private int chosenCategories = 0;
    private int availableCategories = 0;

    private TextView tv_Available_Categories;
    private TextView tv_Chosen_Categories;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cats_chooser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tv_Available_Categories = findViewById(R.id.tv_Available_Categories);
        tv_Chosen_Categories = findViewById(R.id.tv_Chosen_Categories);

        // Shows zero counts until fillListWithCats fills in the real numbers just after.
        tv_Available_Categories.setText(getString(R.string.tv_Available_Categories, availableCategories));
        tv_Chosen_Categories.setText(getString(R.string.tv_Chosen_Categories, chosenCategories));

        fillListWithCats();
    }

    public void Go_Back(View view)
    {
        finish();
    }

    private CatsAdapter mAdapter;
    private ArrayList<CatsSearch> catsSearches;

    private void fillListWithCats()
    {
        final ListView listView = findViewById(R.id.lv_Categories);

        catsSearches = new ArrayList<>();

        Cursor CR;

        DatabaseAdapter mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.openForRead();

        CR = mDbHelper.getCatsForChooser();

        availableCategories = CR.getCount();
        tv_Available_Categories.setText(getString(R.string.tv_Available_Categories, availableCategories));

        if (CR.moveToFirst())
        {
            do
            {
                CatsSearch catsSearch = new CatsSearch();

                Log.d("Category_ID", String.valueOf(CR.getInt(CR.getColumnIndexOrThrow("Menu_Category_ID"))));

                catsSearch.setMenu_Category_ID(CR.getInt(CR.getColumnIndexOrThrow("Menu_Category_ID")));
                catsSearch.setMenu_Category_Kind_Desc_PL(CR.getString(CR.getColumnIndexOrThrow("Menu_Category_Kind_Desc_PL")));
                catsSearch.setMenu_Category_Name_PL(CR.getString(CR.getColumnIndexOrThrow("Menu_Category_Name_PL")));

                catsSearch.setSelected(false);

                catsSearches.add(catsSearch);
            }
            while (CR.moveToNext());
        }

        CR.close();
        mDbHelper.close();

        // Restores earlier choices and counts them before the adapter is attached, so the first
        // drawn rows already show their toggles.
        setSelectedState();

        if (!catsSearches.isEmpty())
        {
            mAdapter = new CatsAdapter(this, catsSearches);
            listView.setAdapter(mAdapter);
        }
        else
        {
            // With no categories no adapter is made; there are then no rows to click, so the
            // handler below never runs.
            listView.setAdapter(null);
        }

        listView.setOnItemClickListener((adapterView, view, position, id) ->
        {
            Log.d("lv_Categories", String.format("%d Iam clicked", catsSearches.get(position).getMenu_Category_ID()));

            // A click flips the entry's flag and mirrors it in the table at once: deselecting
            // removes its row, selecting inserts one.
            if (catsSearches.get(position).isSelected())
            {
                // These bounds keep the counter within 0 and availableCategories, e.g. with 4
                // available a fifth increment is skipped.
                if (chosenCategories > 0)
                {
                    chosenCategories -= 1;
                }

                catsSearches.get(position).setSelected(false);

                removeCategory(catsSearches.get(position).getMenu_Category_ID());
            }
            else
            {
                if (chosenCategories < availableCategories)
                {
                    chosenCategories += 1;
                }

                catsSearches.get(position).setSelected(true);

                addCategory(catsSearches.get(position).getMenu_Category_ID());
            }

            tv_Chosen_Categories.setText(getString(R.string.tv_Chosen_Categories, chosenCategories));

            // Redraws the rows so the clicked toggle shows its new state.
            mAdapter.notifyDataSetChanged();
        });
    }

    private void setSelectedState()
    {
        // Opens and closes one connection per entry, so n categories make n open and close pairs.
        for (CatsSearch item : catsSearches)
        {
            Log.d("ID", String.valueOf(item.getMenu_Category_ID()));
            DatabaseAdapter mDbHelper = new DatabaseAdapter(getApplicationContext());
            mDbHelper.open();

            if (mDbHelper.dbCheckChosenCategory(String.valueOf(item.getMenu_Category_ID())))
            {
                item.setSelected(true);
                // Adds to the current count rather than setting it, so the total depends on what
                // chosenCategories held before the call.
                chosenCategories += 1;
            }

            mDbHelper.close();
        }

        tv_Chosen_Categories.setText(getString(R.string.tv_Chosen_Categories, chosenCategories));
    }

    private void addCategory(long Category_ID)
    {
        ContentValues values = new ContentValues();

        // Only the category id is written to the chosen table.
        values.put("Menu_Category_ID", Category_ID);

        DatabaseAdapter mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.open();

        mDbHelper.dbAddChosenCategoryRecord(values);

        mDbHelper.close();
    }

    private void removeCategory(long Category_ID)
    {
        DatabaseAdapter mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.open();

        mDbHelper.dbRemoveChosenCategoryRecord(String.valueOf(Category_ID));

        mDbHelper.close();
    }

    public void Go_Clear_Selection(View view)
    {
        DatabaseAdapter mDbHelper = new DatabaseAdapter(this);
        mDbHelper.open();

        // Empties the chosen table, then rebuilds the list so every toggle reads as off.
        mDbHelper.ClearTable("tbl_ChosenCategories");

        mDbHelper.close();

        fillListWithCats();

        // Zeroing after the reload sets the final count; with the table empty setSelectedState
        // adds nothing.
        chosenCategories = 0;

        tv_Chosen_Categories.setText(getString(R.string.tv_Chosen_Categories, 0));
    }
}
