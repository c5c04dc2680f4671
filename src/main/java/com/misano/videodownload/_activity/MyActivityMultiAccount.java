/*
 * Lists the accounts stored in the account database in a RecyclerView. onCreate binds the views,
 * shows an ad, opens the database and starts AccountLoadTask. On a background thread, that task
 * reads every row of the accounts table into the accounts list. Back on the main thread, it
 * attaches an AccountListAdapter built from that list and the same database helper. The activity
 * stores itself in the static instance field so the WebView login can finish it, and the menu's
 * add action opens the login page to add another account.
 */
package com.misano.videodownload._activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ads.AdDispatcher;

import app.adapter.AccountListAdapter;

import app.data.AccountDatabase;

import model.Account;

public class MyActivityMultiAccount extends AppCompatActivity {
    /**
     * Read by MyActivityLoginFb, which finishes this screen after a new sign-in.
     */
    public static Activity instance;
    static Context appContext;
    ArrayList<Account> accounts;
    AccountDatabase dbHelper;
    Account currentAccount;
    RecyclerView accountList;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_accounts);
        instance = this;
        getSupportActionBar().hide();
        ImageView back = findViewById(R.id.onbackclick);
        // The back arrow goes through onBackPressed, so the database is closed the same way as
        // with the system back key.
        back.setOnClickListener(v -> MyActivityMultiAccount.this.onBackClicked(v));

        AdDispatcher.showAd(MyActivityMultiAccount.this,"MEDIUM");

        appContext = this;
        accountList = findViewById(R.id.ig_account_list);
        accountList.setHasFixedSize(true);
        accountList.setLayoutManager(new LinearLayoutManager(this));
        accounts = new ArrayList<>();
        dbHelper = AccountDatabase.getInstance(this);

        try {
            dbHelper.createDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after accounts, accountList and dbHelper are set, since the task reads all
        // three.
        loadAccounts();
    }

    private void loadAccounts() {
        // Loading runs off the main thread; the list stays empty on screen until onPostExecute
        // sets the adapter.
        new AccountLoadTask(new WeakReference<>(this)).execute(new String[0]);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The database helper is closed after the normal back handling.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.app_multi_account_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item closes the database before finishing. The add item only opens
        // MyActivityLoginPage and leaves this screen and its database open.
        if (id == android.R.id.home) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            finish();
            return true;
        } else if (id == R.id.manu_action_add) {
            Intent i = new Intent(this, MyActivityLoginPage.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class AccountLoadTask extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> activity;

        AccountLoadTask(WeakReference<Activity> weakReference) {
            this.activity = weakReference;
        }

        /**
         * Reads each row's columns by name into an Account and appends it to the shared accounts
         * list, so currentAccount ends up holding the last row read. TRUE is returned whether or
         * not rows exist, and onPostExecute does not branch on the result.
         */
        public Boolean doInBackground(String... params) {
            Cursor data = dbHelper.query("select * from accounts");
            if (data != null && data.getCount() > 0) {
                // The cursor moves to row 0 first, and the loop advances once per pass, so exactly
                // getCount() rows are read.
                data.moveToFirst();
                for (int i=0;i<data.getCount();i++){
                    int nid = data.getInt(data.getColumnIndex("id"));
                    String uid = data.getString(data.getColumnIndex("uid"));
                    String name = data.getString(data.getColumnIndex("name"));
                    String username = data.getString(data.getColumnIndex("username"));
                    String dp = data.getString(data.getColumnIndex("dp"));
                    String sessionid = data.getString(data.getColumnIndex("sessionid"));
                    currentAccount = new Account(nid,uid,name,username,dp,sessionid);
                    accounts.add(currentAccount);
                    data.moveToNext();
                }
                // The cursor is closed here when rows were read, and below when it has none.
                if (!data.isClosed()) {
                    data.close();
                }
                return Boolean.TRUE;
            }
            // Covers the case of a cursor with zero rows, which is closed here before returning.
            if (data != null) data.close();
            return Boolean.TRUE;
        }

        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so it may touch accountList. The adapter is built even when
            // no rows were found, in which case it shows an empty list.
            AccountListAdapter adapter = new AccountListAdapter(this.activity.get(), accounts, dbHelper);
            accountList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
