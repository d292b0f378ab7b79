package com.dravotro.v1;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Details of one port: its name as the title and Inbound / In Port / Outbound tabs over a pager of
 * the port's vessel lists. Opened with the extras PORT_ID and PORT_NAME.
 */
public class PortNameActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PortNameAdapter portNameAdapter;
    private int portId;
    private String portName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.port_name_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            portId = extras.getInt("PORT_ID");
            portName = extras.getString("PORT_NAME");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(portName);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        portNameAdapter = new PortNameAdapter(this, getSupportFragmentManager(), portId);
        viewPager.setAdapter(portNameAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Each tab shows its category and the number of vessels in it.
        for (int i = 0; i < portNameAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(portNameAdapter.getTabView(i));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
}
