// Stand-in for Google+'s PersonBuffer: the people that a load returned.
package com.google.android.gms.plus.model.people;

public interface PersonBuffer {
    int getCount();

    Person get(int position);

    void release();
}
