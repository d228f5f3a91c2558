package com.google.android.clockwork.common.io;

/** Something that can print its state into a dump (the executors keep these by name). */
public interface Dumpable {
}
