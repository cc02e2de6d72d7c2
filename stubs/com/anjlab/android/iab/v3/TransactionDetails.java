package com.anjlab.android.iab.v3;

// Stand-in for the in-app billing library's TransactionDetails (a purchase's receipt). The app
// only passes it along; the billing stand-in never completes a purchase, so none is made.

public class TransactionDetails {
}
