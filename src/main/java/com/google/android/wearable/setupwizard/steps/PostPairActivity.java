/*
 * Hosts the post-pairing step with no layout of its own. It only builds a PostPairController from
 * the shared logger and adapter manager, and that controller does the work and finishes the step
 * during create.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

public class PostPairActivity extends BaseActivity<PostPairController> {
    @Override
    protected void doCreate(Bundle extras) {}

    @Override
    protected void doDestroy() {}

    @Override
    protected PostPairController generateController() {
        return new PostPairController(
                DefaultLogger.get(getApplicationContext()),
                AdapterManager.get(getApplicationContext()));
    }
}
