package com.alsania.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.hailang.ui.R;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.StorActivity;

/**
 * Picks the destination by comparing title with the get_money_free string. A match opens
 * ProductsActivity. Any other title, null included, opens the store's VIP tab.
 */
class StoreNavigationListener implements DialogInterface.OnClickListener {
    String title;
    PropStoreAdapter adapter;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This reads the adapter's package-private context, which is why this class sits in the
        // same package.
        if (adapter.context.getString(R.string.get_money_free).equals(title)) {
            adapter.context.startActivity(new Intent(adapter.context, ProductsActivity.class));
        } else {
            adapter.context.startActivity(new Intent(adapter.context, StorActivity.class).putExtra("enter_vip", true));
        }
    }
}
