/*
 * Shows the stored accounts in a RecyclerView, one row per Account with its name, username and
 * picture loaded through Glide. The list and the AccountDatabase helper come from the caller, and
 * the adapter never changes the list. A tap on a row runs switchTo, which points both the stored
 * preferences and ApiClient's in-memory session at that account. It then closes the helper,
 * replaces any running home screen with a new one and finishes the hosting activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.misano.videodownload.R;
import com.misano.videodownload._activity.MyActivityHome;

import java.util.ArrayList;

import app.data.AccountDatabase;
import app.util.ApiClient;
import app.util.AppUtils;
import model.Account;

/**
 * Stored accounts. A row tap makes that account the current one and restarts home with it.
 */
public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

    private final Activity activity;
    private final ArrayList<Account> accounts;
    private final AccountDatabase dbHelper;

    public AccountListAdapter(Activity activity, ArrayList<Account> accounts, AccountDatabase dbHelper) {
        this.activity = activity;
        this.accounts = accounts;
        this.dbHelper = dbHelper;
    }

    @NonNull
    @Override
    public AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AccountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_app_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountViewHolder holder, int position) {
        // The listener is set again on every bind, so a recycled row always switches to the
        // account it currently shows.
        Account account = accounts.get(position);
        holder.nameView.setText(account.getName());
        holder.usernameView.setText(account.getUsername());
        Glide.with(activity).load(account.getDp()).into(holder.dpView);
        holder.itemView.setOnClickListener(v -> switchTo(account));
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    private void switchTo(Account account) {
        // The preferences and ApiClient are both set before home starts, so the new home's first
        // request already carries this account's cookie.
        AppUtils.setPreference(activity, "userid", account.getUid());
        AppUtils.setPreference(activity, "sessionid", account.getSessionid());
        ApiClient.setUserId(account.getUid());
        ApiClient.setSessionId(account.getSessionid());
        // The helper is a shared singleton; SQLiteOpenHelper reopens it on the next
        // getWritableDatabase or getReadableDatabase, which the new home does through
        // createDatabase.
        dbHelper.close();
        // Finishing the old home first leaves the app with a single home screen running the new
        // session.
        if (MyActivityHome.homeActivity != null) {
            MyActivityHome.homeActivity.finish();
        }
        activity.startActivity(new Intent(activity, MyActivityHome.class));
        activity.finish();
    }

    static class AccountViewHolder extends RecyclerView.ViewHolder {
        ImageView dpView;
        TextView nameView, usernameView;

        AccountViewHolder(@NonNull View itemView) {
            super(itemView);
            dpView = itemView.findViewById(R.id.iv_account_dp);
            nameView = itemView.findViewById(R.id.tv_account_name);
            usernameView = itemView.findViewById(R.id.tv_account_username);
        }
    }
}
