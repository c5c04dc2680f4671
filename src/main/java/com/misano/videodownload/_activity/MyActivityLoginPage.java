/*
 * Shows the entry screen for adding an account. It offers a login label and a privacy notice whose
 * last two words are a tappable link. Tapping the label opens MyActivityLoginFb with type
 * "instagram" when the device is online, and shows a no-network dialog otherwise. The screen
 * stores itself in the static loginActivity field so the WebView login can finish it after a
 * successful sign-in, and it opens the account database so the back key can check whether any
 * account is stored.
 */
package com.misano.videodownload._activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.misano.videodownload.R;

import app.data.AccountDatabase;

import network.NetworkUtil;
import network.NoNetworkDialogFragment;

public class MyActivityLoginPage extends AppCompatActivity {

    /**
     * Set in onCreate and read by MyActivityLoginFb, which finishes this screen once a session is
     * obtained.
     */
    public static Activity loginActivity;
    AccountDatabase dbHelper;
    TextView loginButton;


    private void setupLoginButton() {
        // Called from onCreate after setContentView, because the label lookup needs the inflated
        // layout.
        getSupportActionBar().hide();
        loginButton = findViewById(R.id.txt_nLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isOnline(MyActivityLoginPage.this)) {
                    Intent i = new Intent(MyActivityLoginPage.this, MyActivityLoginFb.class);
                    i.putExtra("type", "instagram");
                    startActivity(i);
                } else {
                    NoNetworkDialogFragment dialogFragment = NoNetworkDialogFragment.newInstance();
                    dialogFragment.show(getSupportFragmentManager(), "NoNetworkDialog");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // With at least one stored account, back works normally and the database is closed. With
        // none, this screen finishes and the device home screen is brought up instead of the
        // previous screen.
        Cursor data = dbHelper.query("select * from accounts");

        if (data != null && data.getCount()>0) {
            data.close();
            if (dbHelper != null) {
                dbHelper.close();
            }

            super.onBackPressed();
        }else{
            // The cursor is closed on both paths, including when the table has no rows.
            if (data != null) data.close();
            finish();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_activity_login_lg);
        loginActivity = this;
        setupLoginButton();
        dbHelper = AccountDatabase.getInstance(this);
        // A failure while creating the database is printed and otherwise ignored, so the screen
        // still finishes loading.
        try {
            dbHelper.createDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView privacyText = findViewById(R.id.dec);

        String text = "By continuing, you agree to our "+"Privacy Policy";
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {


            @Override
            public void onClick(View widget) {
                String url = "https://policy.example/privacy";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };

        // Example: "By continuing, you agree to our " is 32 characters long, so the link and the
        // white colour span indices 32 to 46, which are the 14 characters of "Privacy Policy".
        int index = text.indexOf( "Privacy Policy");
        spannableString.setSpan(clickableSpan, index , index + "Privacy Policy".length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), index, index+ "Privacy Policy".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
