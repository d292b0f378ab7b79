package com.dravotro.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page under each future-port tab. The tabs carry the port's name and ETA, so the page itself
 * holds nothing.
 */
public class FuturePortFragment extends Fragment {

    public static FuturePortFragment newInstance() {
        return new FuturePortFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.future_port_fragment, container, false);
    }
}
