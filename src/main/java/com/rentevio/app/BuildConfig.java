package com.rentevio.app;

public final class BuildConfig {
}
