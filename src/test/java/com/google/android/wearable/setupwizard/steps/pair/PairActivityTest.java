package com.google.android.wearable.setupwizard.steps.pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.wearable.setupwizard.WizardHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PairActivityTest {

    private WizardHost mHost;

    @Before
    public void setUp() {
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void tutorial_showsTheWatchsBluetoothName() {
        mHost.next(mHost.firstAction("wizard_script"), 130);
        mHost.advance(java.time.Duration.ofSeconds(1));
        System.out.println("TOP " + mHost.topActivity() + " " + texts(mHost.topActivity().getWindow().getDecorView()) + " name=" + BluetoothAdapter.getDefaultAdapter().getName() + " enabled=" + BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
