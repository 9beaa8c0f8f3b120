package com.brilevex.Vmate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.brilevex.Vmate.R;
import com.brilevex.common.BrilevexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Test
    public void theAppStartsOnTheHomePageWithItsTiles() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BrilevexApp);
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.findViewById(R.id.homefragment).isShown());
        assertTrue(!activity.findViewById(R.id.connectfragment).isShown());
        assertEquals(activity.getString(R.string.s_connect_device),
                ((TextView) activity.findViewById(R.id.hasConnectText)).getText().toString());
        for (int id : new int[]{R.id.connectDevice, R.id.courseClickView, R.id.myworksClickView, R.id.editClickView, R.id.customerClickView}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertTrue(BrilevexApp.isForeground);
    }
}
