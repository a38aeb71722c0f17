package com.daldenix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingUtilityTest {
    @Test
    public void appNameComesFromTheResourceTable() {
        assertEquals("Cricket Coach", RuntimeEnvironment.getApplication().getString(com.privotra.cricket.R.string.app_name));
    }
}
