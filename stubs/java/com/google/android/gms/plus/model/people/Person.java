// Stand-in for Google+'s Person: a profile's display name and id.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getId();
}
