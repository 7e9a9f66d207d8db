// Stand-in for Google+'s People API: the signed-in user and the people visible to them.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
    Person getCurrentPerson(GoogleApiClient client);

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);

    interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }
}
