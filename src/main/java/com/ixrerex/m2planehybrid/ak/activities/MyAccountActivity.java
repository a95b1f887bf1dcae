/*
 * Shows the account screen, whose four buttons each ask akWebService to load a web view for this
 * activity: profile, friends and family, credit cards, or bookings.
 */
package com.ixrerex.m2planehybrid.ak.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixrerex.m2planehybrid.R;

import roboguice.inject.InjectView;

public class MyAccountActivity extends AirAsiaBaseActivity {

    @InjectView(R.id.my_profile_button)
    private Button myProfileButton;
    @InjectView(R.id.friends_and_family_button)
    private Button friendsAndFamilyButton;
    @InjectView(R.id.credit_card_button)
    private Button creditCardButton;
    @InjectView(R.id.my_bookings_button)
    private Button myBookingsButton;
    
    /**
     * The listeners are attached after setContentView, since the button fields are injected from
     * that layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.my_account);
            initListeners();
    }

    /**
     * Each listener passes this activity to akWebService, which loads the matching page; no login
     * state is checked here.
     */
    private void initListeners() {
        this.myProfileButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                akWebService.loadMyProfileWebView(MyAccountActivity.this);
                
            }
        });
        this.friendsAndFamilyButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                akWebService.loadBuddiesWebView(MyAccountActivity.this);
                
            }
        });
        
        this.creditCardButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                akWebService.loadCreditCardsWebView(MyAccountActivity.this);
                
            }
        });
        
        this.myBookingsButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {                
                akWebService.loadBookingsWebView(MyAccountActivity.this);
            }
        });
    }
}
