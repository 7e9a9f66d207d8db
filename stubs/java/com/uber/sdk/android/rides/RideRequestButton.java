// Stand-in for the Uber Rides SDK's RideRequestButton: there is no ride service here, so a click only logs the ride it would request.
package com.uber.sdk.android.rides;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.uber.sdk.rides.client.ServerTokenSession;

public class RideRequestButton extends Button implements View.OnClickListener {
    private RideParameters rideParameters;

    public RideRequestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ride with Uber");
        setOnClickListener(this);
    }

    public void setRideParameters(RideParameters rideParameters) {
        this.rideParameters = rideParameters;
    }

    public void setSession(ServerTokenSession session) {
    }

    @Override
    public void onClick(View view) {
        Log.i("RideRequestButton", "No ride service for product "
                + (rideParameters == null ? null : rideParameters.getProductId()));
    }
}
