package com.google.android.clockwork.common.platform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member that the platform reaches by name, so it must not be renamed or removed. */
@Retention(RetentionPolicy.CLASS)
public @interface UsedByPlatform {
}
