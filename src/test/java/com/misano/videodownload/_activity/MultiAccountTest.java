/*
 * Checks the account switcher. Two accounts are inserted directly and 9001 is marked current.
 * MyActivityMultiAccount must list both and open the login page from its add menu item. On a row
 * tap it must copy that account's uid and sessionid into the preferences and into ApiClient before
 * starting home and finishing.
 */
package com.misano.videodownload._activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AccountDatabase;
import app.util.ApiClient;
import app.util.AppUtils;
import support.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MultiAccountTest {

    @Test
    public void listsAccountsAndSwitchesToTheTappedOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        AccountDatabase db = AccountDatabase.getInstance(ctx);
        // Cleared first because the database helper, and so its rows, are shared across tests.
        db.executeQuery("delete from accounts");
        String insert = "insert into accounts (uid, name, username, dp, sessionid) values (?, ?, ?, ?, ?)";
        db.executeQuery(insert, "9001", "Mira Lind", "mira.saves", "https://scontent.cdninstagram.com/v/mira_dp.jpg", "s1");
        db.executeQuery(insert, "9002", "Noor Haddad", "noor.h", "https://scontent.cdninstagram.com/v/anna_dp.jpg", "s2");
        AppUtils.setPreference(ctx, "userid", "9001");

        MyActivityMultiAccount screen = Robolectric.buildActivity(MyActivityMultiAccount.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.ig_account_list);
        // Rows are bound asynchronously, so the test waits for both before reading child 1.
        AppTestSupport.waitFor("account rows", () -> list.getChildCount() == 2);
        TextView name = list.getChildAt(1).findViewById(R.id.tv_account_name);
        TextView username = list.getChildAt(1).findViewById(R.id.tv_account_username);
        assertEquals("Noor Haddad", name.getText().toString());
        assertEquals("noor.h", username.getText().toString());

        shadowOf(screen).clickMenuItem(R.id.manu_action_add);
        assertEquals(MyActivityLoginPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Tapping the second row, 9002, switches away from the current account 9001.
        list.getChildAt(1).performClick();
        assertEquals("9002", AppUtils.getPreference(ctx, "userid"));
        assertEquals("s2", AppUtils.getPreference(ctx, "sessionid"));
        assertEquals("9002", ApiClient.userId());
        assertEquals("s2", ApiClient.sessionId());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyActivityHome.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
