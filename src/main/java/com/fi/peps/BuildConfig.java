package com.fi.peps;

public final class BuildConfig {
}
