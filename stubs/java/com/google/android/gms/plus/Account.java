// Stand-in for Google+'s Account API: forgets the account chosen for sign-in.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    void clearDefaultAccount(GoogleApiClient client);
}
