package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;

import com.aldelia.host.EngineCalls;
import com.aldelia.host.EngineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AgeCheqAppodealTest {
    @Before
    public void start() {
        EngineHost.startActivity();
    }

    @Test
    public void ageCheqChecksAndAssociatesAPin() {
        PluginAgeCheq ageCheq = (PluginAgeCheq) AldeLia.loadPlugin("com/aldelia/plugin/PluginAgeCheq");
        ageCheq.configure("APP_ID", "DEV_KEY");
        ageCheq.check("1234");
        ageCheq.check("1234");
        ageCheq.associate("1234", "player-7");
        EngineHost.idle();
        assertEquals("[success, , 0, false, false, 0, true, true, true, 2]",
                Arrays.toString(EngineCalls.of("PluginHMSListener.onCheckResponse").get(1)));
        assertEquals("[success, ]", Arrays.toString(EngineCalls.of("PluginHMSListener.onAssociateDataResponse").get(0)));
    }

    @Test
    public void ageCheqKeepsTheOldKeysWhenOneIsNull() {
        PluginAgeCheq ageCheq = (PluginAgeCheq) AldeLia.loadPlugin("com/aldelia/plugin/PluginAgeCheq");
        ageCheq.associate("1234", "x");
        ageCheq.configure("APP_ID", "DEV_KEY");
        ageCheq.configure("OTHER", null);
        ageCheq.associate("1234", "x");
        EngineHost.idle();
        assertEquals("[[error, invalid developer key or app id], [success, ]]",
                Arrays.deepToString(EngineCalls.of("PluginHMSListener.onAssociateDataResponse").toArray()));
    }
}
